package unnamed;

/**
 * All three checks throw IllegalStateException, the null check included.
 */
public class Preconditions4 {
    public static void checkState(boolean z, String str) {
        if (!z) {
            throw new IllegalStateException(str);
        }
    }

    public static void checkStateFormat(boolean z, String str, Object obj) {
        if (!z) {
            throw new IllegalStateException(String.format(str, obj));
        }
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            // The message is the given name followed by " is null".
            throw new IllegalStateException(str + " is null");
        }
    }
}
