package unnamed;

/**
 * An attachment taken out of a parsed .msg file: its name, type and content.
 */
public class SavedAttachment {

    public String fileName;
    public String mimeType;
    public byte[] content;
}
