/*
 * Base class for repeatable request bodies that carries an optional content type and caches the
 * body's length. The length starts at -1, and getLength fills it on first use by handing the body
 * to StreamUtils.countBytes. getCharset and getType both read the same ContentType, and the
 * charset falls back to UTF-8 when there is no type or the type names no charset.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class AbstractContent implements RequestBody {

    /**
     * A value of -1 means the length is not known yet. getLength recomputes it while it stays -1,
     * so a body whose count comes back as -1 is recounted on every call.
     */
    public long length = -1;

    public ContentType mimeHeader;

    public AbstractContent(String headerValue) {
        this( (headerValue==null) ? (ContentType)null : new ContentType( headerValue ) );
    }

    public AbstractContent(ContentType contentTypeHeader) {
        super();
        this.mimeHeader = contentTypeHeader;
    }

    public static long computeLength(RequestBody content) throws IOException {
        // A non-repeatable body is reported as -1 without being read, because counting it would
        // consume it.
        if (!content.isRepeatable()) return -1;

        return StreamUtils.countBytes(content);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    public long computeLength() throws IOException {
        return computeLength(this);
    }

    /**
     * Gets the character encoding.
     *
     * @return The charset.
     */
    public final Charset getCharset() {
        // getCharset is called twice on the same header; it falls back to UTF-8 unless both the
        // header and its charset are present.
        return (mimeHeader != null && mimeHeader.getCharset() != null) ? mimeHeader.getCharset() : StandardCharsets.UTF_8;
    }

    @Override
    public long getLength() throws IOException {
        if (length == -1) {
            length = computeLength();
        }
        return length;
    }

    @Override
    public String getType() {
        return (mimeHeader == null) ? null : mimeHeader.toHeaderValue();
    }
}
