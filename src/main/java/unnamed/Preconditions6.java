package unnamed;

/**
 * Argument range checks.
 */
public final class Preconditions6 {

    /** The value, when min <= value <= max. */
    public static int checkRange(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " is out of range: " + value + " (expected " + min + " to " + max + ")");
        }
        return value;
    }
}
