package unnamed;

import java.util.ArrayList;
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

    /**
     * A new list holding the array's elements, which can grow and shrink.
     */
    public static <T> ArrayList<T> newArrayList(T[] array) {
        return new ArrayList<T>(Arrays.asList(array));
    }
}
