/*
 * Finds the account's mailboxes of the given type and, one by one, drops their messages where the
 * type allows it, then clears their sync keys so the next sync starts over.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Resets the account's mailboxes of one type: their mail is dropped and their sync starts over
 * from sync key "0", so the server sends everything again.
 */
public class MailboxResetter {
    public static final String TAG = "MailboxResetter";

    public static void resetMailbox(Context context, EmailAccount account, int type) {
        // Only the ids are fetched, and the account id and type are passed as bound arguments.
        Cursor c = context.getContentResolver().query(Mailbox2.CONTENT_URI, Account2.ID_PROJECTION,
                "accountKey=? AND type=?", new String[]{Long.toString(account.id), Integer.toString(type)}, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String[] mailboxArgs = new String[]{Long.toString(c.getLong(0))};
                // Messages are dropped only for types below 64; mailboxes of higher types keep
                // theirs and have only their keys reset.
                if (type < 64) {
                    context.getContentResolver().delete(Account2.EmailMessage2.CONTENT_URI, "mailboxKey=?", mailboxArgs);
                }
                ContentValues cv = new ContentValues();
                cv.put("syncKey", "0");
                // The EWS key is cleared as well as the sync key, so neither sync path resumes
                // from old state.
                cv.putNull("ewsFolderSyncKey");
                context.getContentResolver().update(Mailbox2.CONTENT_URI, cv, "_id=?", mailboxArgs);
                FileLogger.logInfo(TAG, "Reset mailbox " + mailboxArgs[0] + " of type " + type);
            }
        } finally {
            // The cursor is closed even when a delete or update throws.
            c.close();
        }
    }
}
