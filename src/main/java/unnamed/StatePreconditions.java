/*
 * Check helpers that throw IllegalStateException when a condition or reference fails.
 */
package unnamed;

public class StatePreconditions {
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The message is formatted only on failure, so passing checks do no formatting.
     */
    public static void checkStateFormat(boolean expression, String format, Object arg) {
        if (!expression) {
            throw new IllegalStateException(String.format(format, arg));
        }
    }

    public static void checkNotNull(Object reference, String name) {
        if (reference == null) {
            // For example, checkNotNull(null, "cursor") throws with the message "cursor is null".
            throw new IllegalStateException(name + " is null");
        }
    }
}
