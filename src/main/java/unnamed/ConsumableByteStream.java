/*
 * Extends ByteArrayOutputStream so callers can read the backing array directly and drop
 * already-consumed bytes from its front.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public class ConsumableByteStream extends ByteArrayOutputStream {
    public synchronized byte[] getBuffer() {
        return this.buf;
    }

    /**
     * Shifts the remaining bytes left and shrinks count. Example: count 10, discard 4 moves bytes
     * 4..9 to 0..5, leaving count 6.
     */
    public synchronized void discardPrefix(int numberOfBytes) {
        if (numberOfBytes != 0) {
            int index = numberOfBytes;

            while(index < this.count) {
                this.buf[index - numberOfBytes] = this.buf[index];
                ++index;
            }

            this.count -= numberOfBytes;
        }
    }
}
