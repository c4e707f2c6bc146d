package unnamed;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.List;

/**
 * The invite messages' cursor together with the invites read from it.
 */
public class InviteCursor extends CursorWrapper {
    public final List<InviteItem> items;

    public InviteCursor(Cursor cursor, List<InviteItem> items) {
        super(cursor);
        this.items = items;
    }
}
