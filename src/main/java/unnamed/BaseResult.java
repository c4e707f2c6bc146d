package unnamed;

/**
 * A value of a MAPI property in a properties stream: the property, its flags, its raw data and
 * the type it was written with. Subclasses give the value itself.
 */
public abstract class BaseResult {
    public final Header property;
    public final long flags;
    public final byte[] data;
    public final PropertyTypes.Type type;

    public BaseResult(final Header property, final long flags, final byte[] data, final PropertyTypes.Type type) {
        this.property = property;
        this.flags = flags;
        this.data = data;
        this.type = type;
    }

    public abstract StorageStream getStream();
}
