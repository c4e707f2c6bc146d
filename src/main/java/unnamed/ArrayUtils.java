package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.Objects;

/**
 * Various utils for array related operations.
 */
public final class ArrayUtils {

    /**
     * Preconditions if the {@code val} is in the {@code array}
     *
     * @param array to be checked
     * @param val   value to be searched
     * @return true if value is found in array, false otherwise
     */
    public static boolean containsInt(int[] array, int val) {
        // A null array contains nothing, so the method returns false.
        boolean contains = false;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == val) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Preconditions if the {@code val} is in the {@code array}
     *
     * @param array to be checked
     * @param val   value to be searched
     * @return true if value is found in array, false otherwise
     */
    public static <T> boolean contains(T[] array, T val) {
        // A null array is treated as length 0, so the method returns false. Elements are compared
        // with Objects.areEqual rather than by reference.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (Objects.equal(array[i], val)) {
                return i >= 0;
            }
        }
        return false;
    }

}
