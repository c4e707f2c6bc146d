package unnamed;

/**
 * A form (MIME type) in which a content handler can hand out its data.
 */
public class ContentFlavor {
    public final String mimeType;

    public ContentFlavor(String mimeType) {
        this.mimeType = mimeType;
    }
}
