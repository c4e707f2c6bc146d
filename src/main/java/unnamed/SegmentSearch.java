package unnamed;

public final class SegmentSearch {
    public static final LockOwner closedToken = new LockOwner("CLOSED");

    public static final LockOwner getClosedToken() {
        return closedToken;
    }

    /**
     * Walks forward until a segment has id at least index and needs no successor, creating and
     * appending segments on the way. Returns the wrapped closed token as soon as the chain
     * resolves to it.
     */
    public static final <S extends Segment<S>> Object findSegment(S segment, long index, Function2<? super Long, ? super S, ? extends S> createSegment) {
        while (!(segment.id >= index && !segment.needsNext())) {
            Object objResolve = SegmentPointer.resolve(segment);
            LockOwner lockOwner = closedToken;
            if (objResolve == lockOwner) {
                return SegmentResult.wrap(lockOwner);
            }
            Segment segmentResolve = (Segment) objResolve;
            if (segmentResolve == null) {
                segmentResolve = (Segment) createSegment.invoke(Long.valueOf(segment.id + 1), segment);
                // When the append fails, the loop re-reads the same segment's successor rather
                // than using the newly created one.
                if (!segment.tryAppend(segmentResolve)) {
                    continue;
                }
                if (segment.needsNext()) {
                    segment.prune();
                }
            }
            segment = (S) segmentResolve;
        }
        return SegmentResult.wrap(segment);
    }
}
