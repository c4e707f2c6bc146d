/*
 * Holds the common data of a list entry with a fixed id. Marked and locked state are both read
 * from the bits of flags through Mailbox2, and subclasses decide how the expanded state is stored.
 */
package unnamed;

public abstract class AbstractEntry {

    public final long id;

    public long dateTime;

    public String label;

    public String url;

    public String author;

    public String summary;

    public String imageUrl;

    public int flags;

    /**
     * Plain in-memory state, kept apart from the bits in flags.
     */
    public boolean selected;

    public AbstractEntry(long id) {
        this.id = id;
    }

    public boolean isMarked() {
        return Mailbox2.isMarked(flags);
    }

    public boolean isLocked() {
        return Mailbox2.isLocked(flags);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract boolean isExpanded();

    public abstract void setExpanded(boolean expanded);

}
