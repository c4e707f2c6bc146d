/*
 * Static guards that throw an unchecked exception when a check fails and otherwise return
 * normally.
 */
package unnamed;

public final class Preconditions3 {

  public static void checkArgument(boolean expression) {
    if (!expression) throw new IllegalArgumentException();
  }

  public static void checkArgument(boolean expression, Object errorMessage) {
    // String.valueOf turns a null message into the text "null" rather than failing.
    if (!expression) throw new IllegalArgumentException(String.valueOf(errorMessage));
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null) throw new NullPointerException();
    return reference;
  }

  public static void checkState(boolean expression) {
    if (!expression) throw new IllegalStateException();
  }
}
