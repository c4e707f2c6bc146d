/*
 * Maps one note row between a cursor and ContentValues: restoreWithId loads a row by id through
 * Account2.loadContentById with PROJECTION, loadFromCursor reads the data columns by position, and
 * toContentValues writes the same four fields back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A note row of the notes provider.
 */
public class Note extends Account2 {
    /**
     * Order matters because loadFromCursor reads by index: accountId 1, folderId 2, subject 3,
     * body 4, while index 0 (_id) is not read here.
     */
    public static final String[] PROJECTION = new String[] {"_id", "accountId", "folderId", "subject", "body"};

    public long accountId;
    public long folderId;
    public String subject;
    public String body;

    public static Note restoreWithId(Context context, long id) {
        return Account2.loadContentById(context, Note.class, NotesContract.Notes.CONTENT_URI, PROJECTION, id);
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // The indexes follow PROJECTION.
        this.accountId = cursor.getLong(1);
        this.folderId = cursor.getLong(2);
        this.subject = cursor.getString(3);
        this.body = cursor.getString(4);
    }

    @Override
    public ContentValues toContentValues() {
        // _id is left out, so the values carry only the four data columns.
        ContentValues values = new ContentValues();
        values.put("accountId", this.accountId);
        values.put("folderId", this.folderId);
        values.put("subject", this.subject);
        values.put("body", this.body);
        return values;
    }
}
