package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * This stream detects whether the underlying stream is zlib- or deflate-encoded
 * and inflates the stream accordingly.
 */
public class InflaterDetectingStream extends InputStream {

    /**
     * Every stream method forwards here.
     */
    public InputStream delegate;

    public InflaterDetectingStream(InputStream inputStream) throws IOException {
        //attempt to read at most bytes needed to figure out whether this is zlib or not
        byte[] headerBytes = new byte[6];
        // The pushback size equals the header buffer, so every byte read for the probe can be
        // pushed back.
        PushbackInputStream pis = new PushbackInputStream(inputStream, 6);
        int read = pis.read(headerBytes);
        //cannot proceed if unable to read anything
        if (read == -1) {
            throw new IOException("Unable to read the response");
        }
        byte[] dummy = new byte[1];
        Inflater inflater = new Inflater();
        try {
            // Probe: feed the header to a zlib-mode Inflater. One output byte or a dictionary
            // request means the zlib header was accepted; DataFormatException means it was not,
            // and raw deflate (nowrap) is used instead.
            for (; ; ) {
                int n = inflater.inflate(dummy);
                if (n == 0) {
                    if (inflater.finished()) {
                        //the inflater finished without producing any output
                        throw new IOException("Unable to read the response");
                    }
                    // A preset-dictionary request only follows a valid zlib header, so it counts
                    // as zlib.
                    if (inflater.needsDictionary()) {
                        break;
                    }
                    if (inflater.needsInput()) {
                        inflater.setInput(headerBytes);
                    }
                } else if (n == -1) {
                    throw new IOException("Unable to read the response");
                } else {
                    break;
                }
            }
            //put back the stuff we read out
            pis.unread(headerBytes, 0, read);
            //zlib stream
            delegate = new SafeInflaterInputStream(pis, new Inflater());
        } catch (DataFormatException e) {
            //not zlib stream
            pis.unread(headerBytes, 0, read);
            delegate = new SafeInflaterInputStream(pis, new Inflater(true));
        } finally {
            // Frees the probe inflater's native memory on every path, including the thrown ones.
            inflater.end();
        }
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public void mark(int readLimit) {
        delegate.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public void reset() throws IOException {
        delegate.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return delegate.skip(n);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return delegate.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return delegate.read(buffer, offset, count);
    }

    /**
     * An {@link InflaterInputStream} that ends its inflater and closes only once,
     * however often close is called.
     */
    public static class SafeInflaterInputStream extends InflaterInputStream {

        public boolean closed = false;

        public SafeInflaterInputStream(InputStream inputStream, Inflater inflater) {
            super(inputStream, inflater);
        }

        @Override
        public void close() throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            inf.end();
            super.close();
        }
    }
}
