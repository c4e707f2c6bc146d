package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The mailboxes of an account used last (by their last touched time), for the drawer's recent
 * section.
 */
public class RecentMailboxStore {

    public static final int MAX_RECENT = 5;

    public static RecentMailboxStore instance;

    public final Context context;

    public RecentMailboxStore(Context context) {
        this.context = context;
    }

    public static synchronized RecentMailboxStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentMailboxStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The most recently touched mailboxes first. With exclusions, the system mailboxes (inbox,
     * drafts, outbox, sent, trash) are left out, since the drawer lists them anyway.
     */
    public List<Long> getRecentMailboxIds(long accountId, boolean withExclusions) {
        String selection = "accountKey=? AND lastTouchedTime>0"
                + (withExclusions ? " AND type NOT IN (0,3,4,5,6)" : "") + " AND type<64";
        List<Long> ids = new ArrayList<Long>();
        Cursor c = context.getContentResolver().query(Account2.appendLimit(Mailbox2.CONTENT_URI, MAX_RECENT),
                new String[] {"_id"}, selection, new String[] {Long.toString(accountId)}, "lastTouchedTime DESC");
        if (c == null) {
            return ids;
        }
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
