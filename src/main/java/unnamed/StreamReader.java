/*
 * Wraps an RpmsgParser built from the given stream, returning its attachments and body through
 * getEntries and getValue.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StreamReader extends RpmsgParser {

    public StreamReader(InputStream is) throws IOException {
        super(is);
    }

    public List<RpmsgParser.Attachment2> getEntries() {
        return super.getAttachments();
    }

    public String getValue() {
        return super.getBody();
    }
}
