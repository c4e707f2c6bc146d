/*
 * Static null-aware helpers for equality, non-null checks, default strings and hashing.
 */
package unnamed;

import java.util.Objects;

public class ObjectHelper {

    /**
     * Two nulls are equal, and a null first argument never has equals called on it.
     */
    public static boolean equal(Object o1, Object o2) {
        return ((o1 == o2) || (o1 != null && o1.equals(o2)));
    }

    public static <T> T requireNonNullWithMessage(T o, String nullMessage) {
        if (o == null) throw new NullPointerException(nullMessage);
        return o;
    }

    public static String toStringOrDefault(Object o, String defaultValue) {
        return o != null ? o.toString() : defaultValue;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    /**
     * Objects.hash hashes the array, so argument order matters and a null array gives 0.
     */
    public static int hashAll(Object... tupleMembers) {
        return Objects.hash(tupleMembers);

    }
}
