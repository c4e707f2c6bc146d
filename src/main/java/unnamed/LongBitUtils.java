package unnamed;

/**
 * Used to set bits in longs.
 */
public class LongBitUtils {
    /**
     * Every bit set in either argument is set in the result.
     */
    public static long or(long a, long b) {
        return a | b;
    }
}
