/*
 * Wraps a non-null event record with a priority, an optional tag and a position that stays -1
 * until setPosition is called.
 */
package unnamed;

public final class PendingRecord {
    public EventRecord record;
    public Priority priority;
    public String tag;
    public int position = -1;


    public PendingRecord(EventRecord value, Priority priority) {
        this.record = Validators.requireNonNull(value, "record cannot be null");
        // UNSPECIFIED is replaced with NORMAL, so getPriority never returns UNSPECIFIED; a null
        // priority differs from UNSPECIFIED and is stored as null.
        if (priority != Priority.UNSPECIFIED) {
            this.priority = priority;
        } else {
            this.priority = Priority.NORMAL;
        }
    }

    public PendingRecord(EventRecord value, Priority priority, String tag) {
        this(value, priority);
        this.tag = tag;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public EventRecord getRecord() {
        return this.record;
    }

    public int getPosition() {
        return this.position;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean hasTag() {
        String tag = this.tag;
        // An empty tag counts as no tag, the same as null.
        return (tag == null || tag.isEmpty()) ? false : true;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
