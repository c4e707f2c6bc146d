package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * The sources (contact folders) a contact of the given account type could stand in.
 */
public class ContactSources {

    /**
     * Counts the live folders of the account type that let contacts be moved in (hide flag), or 0
     * for a contact without a source id yet: a move is made on the server, which knows a contact
     * only by that id.
     */
    public static int countMatches(Context context, String accountType, String sourceId) {
        if (accountType == null || sourceId == null) {
            return 0;
        }
        Cursor c = context.getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI,
                new String[] {"permission_flags"}, "account_type=? AND is_deleted=0", new String[] {accountType}, null);
        int count = 0;
        try {
            while (c != null && c.moveToNext()) {
                if (Folder2.canHideFlag(c.getInt(0))) {
                    count++;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
