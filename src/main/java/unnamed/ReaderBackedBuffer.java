/*
 * Lookahead input whose buffer is filled from a Reader one character at a time. fill reads until
 * the buffer holds at least offset plus requiredOffset characters, and wraps any IOException in
 * InputException.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

@SuppressWarnings("Duplicates")
public class ReaderBackedBuffer extends LookaheadInput {

    /**
     * Marked transient, so the reader is not serialized with the object.
     */
    public transient Reader reader;

    public ReaderBackedBuffer(Reader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void fill(int requiredOffset) throws InputException {
        try {
            prepareFill();
            while (true) {
                if (super.buffer.size >= (offset + requiredOffset)) {
                    break;
                } else {
                    super.buffer.addLast((char) reader.read());
                }
            }
            return;
        } catch (IOException ex) {
            throw new InputException(ex);
        }
    }
}
