package unnamed;

/**
 * One entry of a compound file's directory: a storage, a stream or the root, with its place in
 * the directory tree (left and right siblings, first child) and, for streams, its data.
 */
public class StreamProperty {

    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_STREAM = 2;
    public static final int TYPE_ROOT = 5;

    /** No sibling or child. */
    public static final int NO_ENTRY = -1;

    public final int index;
    public final String name;
    public final int type;
    public final int leftSibling;
    public final int rightSibling;
    public final int child;
    public final int startBlock;
    public final int size;
    public ChunkedByteBuffers settings;

    public StreamProperty(final int index, final String name, final int type, final int leftSibling,
            final int rightSibling, final int child, final int startBlock, final int size) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.leftSibling = leftSibling;
        this.rightSibling = rightSibling;
        this.child = child;
        this.startBlock = startBlock;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirectory() {
        return this.type == TYPE_STORAGE || this.type == TYPE_ROOT;
    }

    public int getStartBlock() {
        return this.startBlock;
    }

    public int getSize() {
        return this.size;
    }

    /** The stream's data; null for storages. */
    public ChunkedByteBuffers getSettings() {
        return this.settings;
    }
}
