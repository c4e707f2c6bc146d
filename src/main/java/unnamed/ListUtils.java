package unnamed;

import java.util.Arrays;
import java.util.List;

public class ListUtils {
    /**
     * Arrays.asList gives a fixed-size view backed by the array: writes go through, while add and
     * remove throw.
     */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
