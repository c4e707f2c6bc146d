/*
 * Serves slices of a byte array as ByteBuffers without copying: read wraps the shared array at an
 * offset. Release drops the array and sets length to -1, so any later read at a non-negative
 * offset throws.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * An input stream built from a byte array.
 */
public class ByteArraySource extends ByteBufferSource {

    public byte[] data;

    public long length;

    public ByteArraySource(byte[] data) {
        this(data, data.length);
    }

    public ByteArraySource(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        data = null;
        length = -1;
    }

    /** {@inheritDoc} */
    @Override
    public ByteBuffer read(int bitesize, long offset) {
        if (offset >= length) {
            throw new IndexOutOfBoundsException("Unable to read " + bitesize + " bytes from "
                    + offset + " in stream of length " + length);
        }

        // Clamps the slice to the bytes left; for example, length 10, offset 8 and bitesize 5 give
        // 2.
        int remaining = (int) Math.min(bitesize, length - offset);
        return ByteBuffer.wrap(data, (int) offset, remaining);
    }

    /** {@inheritDoc} */
    @Override
    public long length() {
        return length;
    }
}
