package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A folder row of the notes provider: its server id, account, name and whether it is the
 * account's default notes folder.
 */
public class Folder extends Account2 {
    public static final String[] PROJECTION = new String[] {"_id", "source_id", "account_id", "is_primary", "folder_name"};

    public String serverId;
    public long accountId;
    public boolean isDefaultFolder;
    public String displayName;

    public static Folder restoreWithId(Context context, long id) {
        return Account2.loadContentById(context, Folder.class, NotesContract.Folders.CONTENT_URI, PROJECTION, id);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The indexes follow PROJECTION; only is_primary 1 marks the default folder.
        this.serverId = cursor.getString(1);
        this.accountId = cursor.getLong(2);
        this.isDefaultFolder = cursor.getInt(3) == 1;
        this.displayName = cursor.getString(4);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("source_id", this.serverId);
        values.put("account_id", this.accountId);
        values.put("is_primary", this.isDefaultFolder ? 1 : 0);
        values.put("folder_name", this.displayName);
        return values;
    }
}
