/*
 * Deletes a note row by id through the context's content resolver; getInstance creates one shared
 * instance on first call under the class lock and keeps that first context.
 */
package unnamed;

import android.content.Context;

public class ContentDeleter {
    public ContentDeleter(Context context) {
        this.context = context;
    }

    public static synchronized ContentDeleter getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDeleter(context);
        }
        return instance;
    }

    public void deleteById(long id) {
        // The id is bound to the ? placeholder as its decimal string, so 42 becomes "42".
        context.getContentResolver()
            .delete(NotesContract.Notes.CONTENT_URI, "_id=?", new String[] {Long.toString(id)});
    }

    public static ContentDeleter instance;
    public Context context;
}
