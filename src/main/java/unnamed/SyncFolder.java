/*
 * Maps a task-folder row to public fields and back. findById loads one row by id through the
 * shared Account2 loader, loadFromCursor fills the fields by column position, and toContentValues
 * writes the editable columns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A folder row with its name, source id and primary flag.
 */
public class SyncFolder extends Account2 {

	public int rowId;

	public String folderName;

	public String sourceId;

	public boolean primary;
	public long timestamp;

	public static SyncFolder findById(Context context, long folderId) {
		return Account2.loadContentById(context, SyncFolder.class, TasksContract.TasksFolders.CONTENT_URI, TasksContract.TasksFolders.COLUMNS, folderId);
	}

	@Override
	public void loadFromCursor(Cursor cursor) {
		// The positions are fixed, so the cursor's columns must come in the order id, name, source
		// id, primary flag, timestamp. Any primary value other than 1 reads as false.
		final int columnId = 0;
		final int columnFolderName = 1;
		final int columnSourceId = 2;
		final int columnPrimary = 3;
		final int columnTimestamp = 4;
		this.rowId = cursor.getInt(columnId);
		this.sourceId = cursor.getString(columnSourceId);
		this.folderName = cursor.getString(columnFolderName);
		this.primary = cursor.getInt(columnPrimary) == 1;
		this.timestamp = cursor.getLong(columnTimestamp);

	}

	@Override
	public ContentValues toContentValues() {
		// rowId and timestamp are not written; only the name, source id and the primary flag as 1
		// or 0 are.
		ContentValues values = new ContentValues();
		values.put("folder_name", this.folderName);
		values.put("source_id", this.sourceId);
		values.put("is_primary", this.primary ? 1 : 0);
		return values;
	}
	
	
}
