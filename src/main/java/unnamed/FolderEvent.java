package unnamed;

/**
 * A queued request about one item (e.g. a message to send); its sync status is reported for
 * itemId when the task ends with an error.
 */
public class FolderEvent extends TimestampedEvent {

    public final long itemId;

    public FolderEvent(long itemId) {
        super(System.currentTimeMillis());
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderEvent && ((FolderEvent) o).itemId == itemId;
    }

    @Override
    public int hashCode() {
        return (int) itemId;
    }
}
