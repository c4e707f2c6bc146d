package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a message list loader found: the rows as entries, the cursor they were read from, and the
 * account and mailbox the list belongs to.
 */
public class FolderViewerState {
    public Cursor cursor;
    public final List<AbstractEntry> entries = new ArrayList<AbstractEntry>();
    /** Whether the list's account and mailbox exist. */
    public boolean hasMore;
    public EmailAccount listInfo;
    public Mailbox2 mailbox;
    /** The mailbox searched in, for a search list. */
    public Mailbox2 secondaryMailbox;
    /** Whether the account syncs over ActiveSync. */
    public boolean busy;
    /** Whether the mailbox can be refreshed from the server. */
    public boolean folderReady;
    /** The number of accounts. */
    public int selectionIndex;
    /** The number of search results the server reported, or -1. */
    public int totalCount = -1;

    public void add(AbstractEntry entry) {
        entries.add(entry);
    }

    public int getCount() {
        return entries.size();
    }

    public AbstractEntry getItem(int position) {
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    public AbstractEntry getEntry(long id) {
        int position = getPosition(id);
        return position >= 0 ? entries.get(position) : null;
    }

    /**
     * @return the position of the entry with the id, or -1
     */
    public int getPosition(long id) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public boolean remove(AbstractEntry entry) {
        return entries.remove(entry);
    }
}
