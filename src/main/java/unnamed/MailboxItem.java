package unnamed;

import java.util.List;

/**
 * One row of a mailbox list (the navigation drawer, the move-to list): a mailbox with its place in
 * the folder tree. Items sort by display name, ignoring case.
 */
public class MailboxItem implements Comparable<MailboxItem> {
    public long id;
    public long accountKey;
    public long parentKey;
    public int type;
    public int flags;
    public int rowType;
    public int depth;
    public int unreadCount;
    public int messageCount;
    public String displayName;
    public EmailAccount account;
    public MailboxItem parent;
    public List<MailboxItem> children;
    public boolean expanded;
    public boolean visible;
    /** In the move-to list: a row shown without an expand arrow. */
    public boolean hidden;
    /** The color the row's icon takes (0 for the default). */
    public int colorIndex;
    public boolean autoSync;
    public boolean syncEnabled;

    @Override
    public int compareTo(MailboxItem another) {
        String name = displayName == null ? "" : displayName;
        String otherName = another.displayName == null ? "" : another.displayName;
        return name.compareToIgnoreCase(otherName);
    }
}
