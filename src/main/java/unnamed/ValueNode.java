package unnamed;

/**
 * An element of a parsed IMAP response: a list ({@link ValueTree}) or a string. An element is
 * cleared once its response is no longer needed.
 */
public abstract class ValueNode
{
    /** NIL: neither a list nor a string */
    public static final ValueNode EMPTY = new ValueNode()
    {
        @Override
        public boolean isContainer()
        {
            return false;
        }

        @Override
        public boolean isScalar()
        {
            return false;
        }

        @Override
        public String toString()
        {
            return "[NIL]";
        }
    };

    public boolean cleared;

    public abstract boolean isContainer();

    public abstract boolean isScalar();

    /**
     * Drops what the element holds.
     */
    public void clear()
    {
        cleared = true;
    }

    public boolean isCleared()
    {
        return cleared;
    }
}
