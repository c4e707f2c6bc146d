/*
 * Shows task folders as two-line rows, folder name above account address. It reads a cursor whose
 * columns are id, name, primary flag and account id, in that order. The position getters move the
 * adapter's cursor to the row and read those columns, so a picker can map a chosen row to its ids
 * and names.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.Loader;

/**
 * The folders a new task can be saved in, each with its account's address, over a cursor of
 * FolderCursorLoader. A primary folder shows under the fixed folder label.
 */
public class FolderAdapter extends CursorAdapter {
    public final String primaryFolderName;

    public FolderAdapter(Context context) {
        this(context, context.getString(R.string.tasks_folder_name));
    }

    public FolderAdapter(Context context, String primaryFolderName) {
        // Starts without a cursor, so the list stays empty until one is swapped in.
        super(context, null, 0);
        this.primaryFolderName = primaryFolderName;
    }

    /**
     * The task folders with each account's primary folder first, so the first row is a default.
     */
    public static Loader<Cursor> createLoader(Context context) {
        return new TasksCursorLoader(context, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(folderName(cursor));
        ((TextView) view.findViewById(android.R.id.text2)).setText(accountName(cursor));
    }

    private String folderName(Cursor cursor) {
        // Index 2 is the primary flag. A primary folder shows primaryFolderName whatever name it
        // has stored.
        return cursor.getInt(2) == 1 ? primaryFolderName : cursor.getString(1);
    }

    private String accountName(Cursor cursor) {
        // The account is looked up among the merged cursor's source accounts, so the cursor must
        // be a SourcedMergeCursor. An unknown id leaves the address null.
        EmailAccount account = EmailAccount.findById(cursor.getLong(3), ((SourcedMergeCursor) cursor).sources);
        return account == null ? null : account.emailAddress;
    }

    private Cursor moveTo(int position) {
        // Moves the cursor that the list also reads; callers read the row right after.
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor;
    }

    public String getFolderName(int position) {
        return folderName(moveTo(position));
    }

    public String getAccountName(int position) {
        return accountName(moveTo(position));
    }

    public long getFolderId(int position) {
        return moveTo(position).getLong(0);
    }

    public long getAccountId(int position) {
        return moveTo(position).getLong(3);
    }
}
