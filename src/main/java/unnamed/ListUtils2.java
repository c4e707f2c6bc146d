/*
 * Creates ArrayLists sized with room to spare for a given element count, using long arithmetic
 * clamped to the int range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

public class ListUtils2 {

    public static int estimateCapacity(int listSize) {
        Checks2.checkArgument(listSize >= 0);
        // Adds 5 plus a tenth: 20 elements give 5 + 20 + 2 = 27. Summing in long lets a huge count
        // saturate at Integer.MAX_VALUE instead of wrapping.
        return clampToInt(5 + (long) listSize + listSize / 10);
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    public static <E> ArrayList<E> listOf(E... elements) {
        Checks2.checkNotNull(elements);
        int capacity = ListUtils2.estimateCapacity(elements.length);
        ArrayList<E> list = new ArrayList<E>(capacity);
        // Elements are copied in array order, and null elements are kept.
        Collections.addAll(list, elements);
        return list;
    }

    public static int clampToInt(long result) {
        if (result > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (result < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) result;
    }

}
