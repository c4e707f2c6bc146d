/*
 * Entry record with public int, long and String fields, built from an id that is passed on to
 * AbstractEntry. Its expanded state is stored as the int collapsed.
 */
package unnamed;

public class ScheduledEntry extends AbstractEntry {
    /**
     * 0 means expanded and any other value means collapsed. setExpanded only ever writes 0 or 1.
     */
    public int collapsed;
    public int depth;
    public int kind;
    public int order;
    public int parent;
    public int priority;
    public int rank;
    public int version;
    public int childCount;
    public long size;
    public long lastModified;
    public String title;
    public String name;
    public int weight;
    public String path;

    public ScheduledEntry(long id) {
        super(id);
    }

    @Override
    public boolean isExpanded() {
        return this.collapsed == 0;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.collapsed = expanded ? 0 : 1;
    }

}
