package unnamed;

/**
 * One attachment of a .msg file, as stored in its attachment storage. An embedded message has no
 * data of its own here.
 */
public class RawAttachment {

    public final String fileName;
    public final String mimeType;
    public final String path;
    public final byte[] data;
    public final boolean embedded;

    public RawAttachment(String fileName, String mimeType, String path, byte[] data, boolean embedded) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.path = path;
        this.data = data;
        this.embedded = embedded;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public byte[] getData() {
        return this.data;
    }

    public boolean isEmbedded() {
        return this.embedded;
    }
}
