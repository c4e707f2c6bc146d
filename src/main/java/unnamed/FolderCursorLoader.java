package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import java.util.List;

/**
 * Loads the folders of every account for the drawer and the folder pickers: one cursor of
 * (_id, folder_name, is_primary, account_id) per account, merged with the accounts as its
 * sources. Folders marked deleted are left out.
 */
public class FolderCursorLoader extends CursorLoader {
    public static final String[] COLUMNS = new String[] {"_id", "folder_name", "is_primary", "account_id"};

    public final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    /**
     * primaryFirst puts each account's primary folder before its other folders, which are in name
     * order.
     */
    public FolderCursorLoader(Context context, Uri foldersUri, boolean primaryFirst) {
        super(context, foldersUri, COLUMNS, "account_id=? AND is_deleted=0", null,
                primaryFirst ? "is_primary DESC, folder_name" : "folder_name");
    }

    @Override
    public Cursor loadInBackground() {
        List<EmailAccount> accounts = EmailAccount.getAllAccounts(getContext());
        // Without an account, one query that matches no folder (ids start at 1) still watches the folders.
        Cursor[] cursors = new Cursor[Math.max(accounts.size(), 1)];
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = getContext().getContentResolver().query(getUri(), getProjection(), getSelection(),
                    new String[] {accounts.isEmpty() ? "-1" : Long.toString(accounts.get(i).id)}, getSortOrder());
        }
        SourcedMergeCursor cursor = new SourcedMergeCursor(cursors, accounts);
        cursor.getCount();
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
