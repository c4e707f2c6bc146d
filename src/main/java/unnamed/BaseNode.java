package unnamed;

/**
 * A document stored in a compound file, read from its root storage.
 */
public abstract class BaseNode {

    public final RootStorage directory;

    public BaseNode(final RootStorage directory) {
        this.directory = directory;
    }

    public BaseNode(final PoifsReader reader) {
        this(reader.readRoot());
    }
}
