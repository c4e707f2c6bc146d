package unnamed;

/**
 * One element of a parsed server response: a list of elements or a string.
 */
public abstract class ValueNode {

    /** Stands for a missing element: neither a list nor a string. */
    public static final ValueNode EMPTY = new ValueNode() {
        @Override
        public boolean isContainer() {
            return false;
        }

        @Override
        public boolean isScalar() {
            return false;
        }
    };

    public boolean cleared;

    public abstract boolean isContainer();

    public abstract boolean isScalar();

    /** Releases what the element holds; it is not read afterwards. */
    public void clear() {
        cleared = true;
    }
}
