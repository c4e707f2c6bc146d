package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a literal of a known size from the stream under it: no more than size() bytes, then
 * end of stream. The stream under it is not closed.
 */
public class FixedLengthInputStream extends InputStream {
    public final InputStream in;
    public final int length;
    public int count;

    public FixedLengthInputStream(InputStream in, int length) {
        this.in = in;
        this.length = length;
    }

    public int size() {
        return length;
    }

    @Override
    public int available() {
        return length - count;
    }

    @Override
    public int read() throws IOException {
        if (count >= length) {
            return -1;
        }
        int b = in.read();
        if (b != -1) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (count >= length) {
            return -1;
        }
        int read = in.read(b, off, Math.min(length - count, len));
        if (read > 0) {
            count += read;
        }
        return read;
    }
}
