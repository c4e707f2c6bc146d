package unnamed;

/**
 * Characters read ahead of the parser into a ring buffer; the first {@link #offset} of them have
 * been consumed and are dropped before the next fill.
 */
public abstract class LookaheadInput {

    public final CharRingBuffer buffer = new CharRingBuffer(16);
    public int offset;

    /** Makes sure at least requiredOffset characters past the consumed ones are buffered. */
    public abstract void fill(int requiredOffset) throws InputException;

    public final void prepareFill() {
        while (offset > 0) {
            buffer.removeFirst();
            offset--;
        }
    }
}
