package unnamed;

/**
 * An entry of a compound file's directory tree, named by its directory property.
 */
public abstract class AbstractNamedItem implements NamedEntry {

    public final StreamProperty property;
    public final RootStorage parent;

    public AbstractNamedItem(final StreamProperty property, final RootStorage parent) {
        this.property = property;
        this.parent = parent;
    }

    public StreamProperty getNode() {
        return this.property;
    }

    @Override
    public String getName() {
        return this.property.getName();
    }

    @Override
    public EntryCollection getParent() {
        return this.parent;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    /** True for streams (documents). */
    @Override
    public boolean isHidden() {
        return false;
    }
}
