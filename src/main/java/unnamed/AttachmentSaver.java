package unnamed;

import java.io.IOException;

/**
 * Copies an attachment's name, type and content out of the .msg reader.
 */
public class AttachmentSaver extends SavedAttachment {

    public void save(RawAttachment attachment) throws IOException {
        if (attachment.getData() == null) {
            throw new IOException("Attachment " + attachment.getFileName() + " has no content");
        }
        this.fileName = attachment.getFileName();
        this.mimeType = attachment.getMimeType();
        this.content = attachment.getData().clone();
    }
}
