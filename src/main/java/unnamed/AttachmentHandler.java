package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the parts of a fetched attachment: a calendar invitation to read as one, any other part
 * to write out.
 */
public interface AttachmentHandler {

    /**
     * Reads the invitation; throws when the part is not a calendar it can read.
     */
    void parseCalendar(InputStream inputStream) throws Exception;

    /**
     * @return the count of attachments written, this one included
     */
    int writeAttachment(InputStream inputStream, OutputStream output, OutputStreamBase attachmentContext,
            int attachmentCount) throws IOException;
}
