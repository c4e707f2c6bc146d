package unnamed;

/**
 * Holds a length of time in milliseconds.
 */
public abstract class LongWrapper {

    public final long value;

    public LongWrapper(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
