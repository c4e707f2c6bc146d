/*
 * Walks a linked chain of segments from a given one until it reaches a segment whose id is at
 * least the requested index and that does not need a successor. Missing successors are created
 * with the supplied factory and appended along the way. If the chain is closed, it returns the
 * closedToken symbol instead.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.Symbol;

public final class SegmentSearch {
    public static final Symbol closedToken = new Symbol("CLOSED");

    public static final Symbol getClosedToken() {
        return closedToken;
    }

    public static final <S extends Segment<S>> Object findSegment(S segment, long index, Function2<? super Long, ? super S, ? extends S> createSegment) {
        // For example, searching for index 5 from segment 3 steps through 4 and then 5, creating
        // each one with id previous+1 when it is absent.
        while (!(segment.id >= index && !segment.needsNext())) {
            Object objResolve = segment.nextOrClosed();
            Symbol lockOwner = closedToken;
            if (objResolve == lockOwner) {
                return lockOwner;
            }
            Segment segmentResolve = (Segment) objResolve;
            if (segmentResolve == null) {
                segmentResolve = (Segment) createSegment.invoke(Long.valueOf(segment.id + 1), segment);
                // A failed append drops the new segment and loops again from the same segment,
                // which reads nextOrClosed afresh.
                if (!segment.tryAppend(segmentResolve)) {
                    continue;
                }
                if (segment.needsNext()) {
                    segment.prune();
                }
            }
            segment = (S) segmentResolve;
        }
        return segment;
    }
}
