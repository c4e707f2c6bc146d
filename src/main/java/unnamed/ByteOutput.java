/*
 * Abstract sink that callers write single bytes or slices of byte arrays into, then close.
 */
package unnamed;

import java.io.Closeable;

/**
 * A sink of bytes.
 */
public abstract class ByteOutput implements Closeable {

    public abstract void writeByte(byte oneByte);

    public abstract void write(byte[] buffer, int offset, int length);

    public abstract void write(byte[] buffer);

    @Override
    public abstract void close();
}
