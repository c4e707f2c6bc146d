package unnamed;

import java.io.ByteArrayInputStream;

/**
 * The decoded content of a part whose type has no richer form (e.g. application/pkcs7-mime).
 */
public class ContentStream extends ByteArrayInputStream {

    public ContentStream(byte[] content) {
        super(content);
    }
}
