package unnamed;

import java.nio.ByteBuffer;

/**
 * Bytes readable by position.
 */
public abstract class ByteBufferSource {

    /** Up to size bytes from the offset. */
    public abstract ByteBuffer read(int size, long offset);

    public abstract long length();

    /** Drops the bytes; the source is unusable afterwards. */
    public abstract void release();
}
