package unnamed;

/**
 * A byte output that expands its buffer as needed automatically.
 */
public class GrowableByteStream extends ByteOutput {
    /**
     * The buffer containing all bytes within this output stream.
     */
    public byte[] buffer;

    /**
     * The position indicating where the next byte within this output stream <b>should</b>
     * be written.
     */
    public int    count;


    /**
     * Constructor.
     */
    public GrowableByteStream() {

        this(1024);
    }

    /**
     * Constructor.
     *
     * @param initialSize   Initial size of the buffer.
     */
    public GrowableByteStream(final int initialSize) {

        super();
        this.buffer = new byte[initialSize];
        this.count = 0;
    }

    /**
     * Writes a single byte.
     *
     * @param oneByte   The byte to be written.
     */
    @Override
    public void writeByte(final byte oneByte) {

        ensureCapacity(1);
        this.buffer[this.count] = oneByte;
        this.count += 1;
    }

    /**
     * Closes the stream.
     */
    @Override
    public void close() {

        this.buffer = null;
        this.count = -1;
    }

    /**
     * Ensures enough space within the buffer to contain at least the additional count of bytes.
     *
     * @param additionalBytesCount  How many additional bytes to guarantee space for in the buffer.
     */
    public final void ensureCapacity(final int additionalBytesCount) {

        if (this.buffer.length >= this.count + additionalBytesCount) {
            return;
        }
        int newsize = this.buffer.length + (this.buffer.length >> 1);
        if (newsize < this.count + additionalBytesCount) {
            newsize = this.count + additionalBytesCount;
        }
        final byte[] newbuffer = new byte[newsize];
        System.arraycopy(this.buffer, 0, newbuffer, 0, this.count);
        this.buffer = newbuffer;
    }

    /**
     * @return A copy of the bytes written so far.
     */
    public byte[] toByteArray() {

        final byte[] result = new byte[this.count];
        System.arraycopy(this.buffer, 0, result, 0, this.count);
        return result;
    }

    /**
     * Retrieves the current write position.
     * Usable if this stream is used to write data in chunks.
     *
     * @return The current position.
     */
    public int getPosition() {

        return this.count;
    }

    /**
     * Writes data.
     *
     * @param buffer   Data to be written.
     * @param offset   Offset of the data that should be written.
     * @param length   Amount of bytes to be written.
     */
    @Override
    public void write(final byte[] buffer, final int offset, final int length) {

        ensureCapacity(length);
        System.arraycopy(buffer, offset, this.buffer, this.count, length);
        this.count += length;
    }

    /**
     * Writes all bytes of the byte array.
     *
     * @param buffer   Data to be written.
     */
    @Override
    public void write(final byte[] buffer) {

        write(buffer, 0, buffer.length);
    }
}
