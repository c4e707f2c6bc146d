package unnamed;

/**
 * A group of streams read from one storage of a .msg file.
 */
public interface ReaderSource {

    StorageStream[] getParts();

    void addPart(StorageStream storageStream);

    /** Called once every stream of the storage has been added. */
    void reset();
}
