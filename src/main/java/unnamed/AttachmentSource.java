package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides binary data for an attachment.
 */
public interface AttachmentSource {

    /**
     * Opens the input stream to the content.
     */
    InputStream openStream() throws IOException;

    /**
     * Returns the attachment content MIME type.
     */
    @SuppressWarnings("unused")
    String getContentType();

    /**
     * Returns the attachment file name.
     */
    @SuppressWarnings("unused")
    String getName();
}
