package unnamed;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

/**
 * Loads the invite messages of the inboxes that are not answered yet, and the invites they hold
 * (only today's, or only one sender's, when asked). It loads again when the messages change.
 */
public class InviteCursorLoader extends CursorLoader {
    public final boolean todayOnly;
    public final String fromAddress;

    public InviteCursorLoader(Context context, boolean todayOnly, String fromAddress) {
        super(context, Account2.EmailMessage2.CONTENT_URI, InviteQueries.INVITE_PROJECTION,
                InviteQueries.INVITE_SELECTION, null, "timeStamp DESC");
        this.todayOnly = todayOnly;
        this.fromAddress = fromAddress;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        return new InviteCursor(cursor, InviteQueries.getInvites(getContext(), cursor, todayOnly, fromAddress));
    }
}
