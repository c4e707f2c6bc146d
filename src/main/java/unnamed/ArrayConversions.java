package unnamed;

import java.util.Collection;

/**
 * Arrays of ids for the calls that take them.
 */
public class ArrayConversions {

    public static long[] toLongArray(Collection<Long> values) {
        long[] result = new long[values.size()];
        int i = 0;
        for (Long value : values) {
            result[i++] = value;
        }
        return result;
    }
}
