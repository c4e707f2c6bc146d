/*
 * Copies an entry's chunked buffers into one array when it is opened, then serves every read from
 * that array through the pos cursor. The fixed-size readers call need first, so running past the
 * end throws EOFException instead of an index error, while the InputStream methods return -1 or
 * short counts.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the data of one stream entry of a compound file, with little-endian helpers.
 */
public class DocumentInputStream extends InputStream {

    public final byte[] data;
    public int pos;

    public DocumentInputStream(final ConnectionListener document) throws IOException {
        // Only settings-backed entries carry data; a missing entry gets its own wording in the
        // message.
        if (!(document instanceof SettingsBackedConnection)) {
            throw new IOException("Cannot open " + (document == null ? "a missing entry" : document.getName()) + " as a document");
        }
        final ChunkedByteBuffers chunks = ((SettingsBackedConnection) document).settings;
        final int size = chunks.size();
        this.data = new byte[size];
        int copied = 0;
        try {
            for (final ByteBuffer block : chunks) {
                // The last chunk may hold more than the entry's size, so at most the bytes still
                // missing are taken.
                final int n = Math.min(block.remaining(), size - copied);
                block.get(this.data, copied, n);
                copied += n;
                if (copied == size) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // An IOException cause is rethrown unwrapped; any other cause is wrapped in a new
            // IOException.
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e);
        }
        // Chunks that run out before size bytes would leave the array short, so the open fails
        // instead.
        if (copied < size) {
            throw new IOException("Truncated compound file: " + document.getName() + " holds " + copied + " of " + size + " bytes");
        }
    }

    public int length() {
        return this.data.length;
    }

    @Override
    public int available() {
        return this.data.length - this.pos;
    }

    @Override
    public int read() {
        return this.pos < this.data.length ? this.data[this.pos++] & 0xFF : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) {
        // A zero-length request returns 0 even at the end, as InputStream requires.
        if (len == 0) {
            return 0;
        }
        if (this.pos >= this.data.length) {
            return -1;
        }
        final int n = Math.min(len, this.data.length - this.pos);
        System.arraycopy(this.data, this.pos, b, off, n);
        this.pos += n;
        return n;
    }

    @Override
    public long skip(final long n) {
        // Clamped to the bytes left, and a negative request skips nothing.
        final int skipped = (int) Math.max(0, Math.min(n, this.data.length - this.pos));
        this.pos += skipped;
        return skipped;
    }

    public byte readByte() throws IOException {
        need(1);
        // The byte stays signed, unlike read, which masks it to 0 to 255.
        return this.data[this.pos++];
    }

    public int readInt() throws IOException {
        need(4);
        final int value = ByteUtils.readInt(this.data, this.pos);
        this.pos += 4;
        return value;
    }

    /** Skips the two-byte version word that starts a stream. */
    public void skipPrefix() throws IOException {
        skipShort();
    }

    public void skipShort() throws IOException {
        need(2);
        this.pos += 2;
    }

    public void skipLong() throws IOException {
        need(8);
        this.pos += 8;
    }

    public void need(final int n) throws IOException {
        if (this.data.length - this.pos < n) {
            throw new EOFException("Unexpected end of document after " + this.pos + " bytes");
        }
    }
}
