package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts between the octets of a MIME type and the objects that stand for them.
 */
public interface Query {

    Object readFrom(AttachmentSource source) throws IOException;

    void writeTo(Object object, String mimeType, OutputStream out) throws IOException;
}
