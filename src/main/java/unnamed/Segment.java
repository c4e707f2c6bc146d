package unnamed;

/**
 * A node of a list of segments in id order that grows at its tail and drops its removed nodes.
 */
public abstract class Segment<S extends Segment<S>> {
    public final long id;

    public Segment(long id) {
        this.id = id;
    }

    /**
     * True when this segment was removed and a search must move past it.
     */
    public abstract boolean needsNext();

    /**
     * The next segment, null at the tail, or SegmentSearch's closed token once the list is closed.
     */
    public abstract Object nextOrClosed();

    /**
     * Links next after this tail; false when another segment got there first.
     */
    public abstract boolean tryAppend(Segment<?> next);

    /**
     * Unlinks this removed segment from its neighbours.
     */
    public abstract void prune();
}
