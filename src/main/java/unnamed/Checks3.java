/*
 * Thin facade over Checks2 in which each method forwards its arguments unchanged to the Checks2
 * check of the same kind, so failure behavior and exception types are whatever Checks2 defines.
 */
package unnamed;

public final class Checks3 {

    public static void checkArgument(boolean expression) {
        Checks2.checkArgument(expression);
    }

    
    public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
        Checks2.checkArgument(expression, errorMessage);
    }


    /**
     * The template and arguments are passed through as given; any formatting of the message
     * happens only inside Checks2.
     */
    public static void checkArgumentFormatted(
        boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
      Checks2.checkArgument(expression, errorMessageTemplate, errorMessageArgs);
    }

    /**
     * Returns the value Checks2.checkNotNull hands back, so the check can sit inline in an
     * assignment.
     */
    public static <T> T checkNotNull(T reference) {
      return Checks2.checkNotNull(reference);
    }

    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
      return Checks2.checkNotNull(reference, errorMessage);
    }


    public static <T> T checkNotNullFormatted(
        T reference, String errorMessageTemplate, Object... errorMessageArgs) {
      return Checks2.checkNotNull(reference, errorMessageTemplate, errorMessageArgs);
    }

    public static void checkState(boolean expression) {
        Checks2.checkState(expression);
    }

    public static void checkStateFormatted(
            boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        Checks2.checkState(expression, errorMessageTemplate, errorMessageArgs);
    }
}
