package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SingleUseInputStream provides an abstraction layer for an externally provided InputStream.
 * SingleUseInputStream will only allow the externally provided InputStream to be used once.
 */
public class SingleUseInputStream implements StreamWritable, StreamSource {

    public InputStream stream;
    public boolean consumed = false;

    public SingleUseInputStream(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Returns the original InputStream
     * @return InputStream
     */
    @Override
    public InputStream openStream() {
        // Marked consumed before the stream is handed out, so a later writeTo fails even if the
        // caller never reads the stream.
        markConsumed();
        return stream;
    }

    /**
     * Copies the InputStream into the given output stream and closes the InputStream.
     * @param out The output stream to use.
     * @throws IOException if copying or closing fails
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        markConsumed();
        try {
            StreamUtils.copy(stream, out);
        } finally {
            stream.close();
        }
    }

    /**
     * Synchronized so that two threads cannot both pass the check. Whichever of openStream or
     * writeTo runs second throws.
     */
    public final synchronized void markConsumed()
    {
        if (consumed)
        {
            throw new IllegalStateException("CMSProcessableInputStream can only be used once");
        }
        consumed = true;
    }

}
