/*
 * Adapts an InputBuffer to ContentStreamSource: openStream hands back the buffer itself, while
 * fetch copies its bytes into a new ByteArrayStream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link ContentStreamSource} backed by an {@link InputBuffer}.
 */
public class StreamByteSource implements ContentStreamSource {
    public InputBuffer source;

    public StreamByteSource(InputBuffer source){
        this.source = source;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream openStream() {
        return source;
    }

    /** {@inheritDoc} */
    @Override
    public Asn1Object getPrimitive() {
        // Wraps fetch so callers avoid the checked IOException, rethrowing it as a
        // ByteSourceException that keeps the cause.
        try {
            return fetch();
        } catch (IOException e) {
            throw new ByteSourceException("IOException converting stream to byte array: " + e.getMessage(), e);
        }
    }
    
    @Override
    public Asn1Object fetch() throws IOException {
    	return new ByteArrayStream(source.toByteArray());
    }
}
