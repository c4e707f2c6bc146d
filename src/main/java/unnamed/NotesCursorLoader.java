package unnamed;

import android.content.Context;

/**
 * The note folders of every account, in name order (see FolderCursorLoader).
 */
public class NotesCursorLoader extends FolderCursorLoader {

    public NotesCursorLoader(Context context) {
        this(context, false);
    }

    public NotesCursorLoader(Context context, boolean primaryFirst) {
        super(context, NotesContract.Folders.CONTENT_URI, primaryFirst);
    }
}
