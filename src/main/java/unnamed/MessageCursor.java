package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The cursor a message list loader delivers: the query's rows together with the list state read
 * from them.
 */
public class MessageCursor extends CursorWrapper {
    public final FolderViewerState cursorState;

    public MessageCursor(Cursor cursor, FolderViewerState cursorState) {
        super(cursor);
        this.cursorState = cursorState;
    }
}
