package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

/**
 * The folders a new note can be saved in (see FolderAdapter).
 */
public class NoteFolderAdapter extends FolderAdapter {

    public NoteFolderAdapter(Context context) {
        super(context, context.getString(R.string.notes_folder_name));
    }

    /**
     * The note folders; primaryFirst puts each account's primary folder first.
     */
    public static Loader<Cursor> createLoader(Context context, boolean primaryFirst) {
        return new NotesCursorLoader(context, primaryFirst);
    }
}
