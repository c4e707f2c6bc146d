/*
 * Checked exception wrapping a LocalizableMessage, with the message rendered in the default locale
 * at construction time as its text.
 */
package unnamed;

import java.util.Locale;

public class LocalizedException extends Exception {
  public Throwable cause;
  public LocalizableMessage error;

  public LocalizedException(LocalizableMessage error) {
    super(error.localize(Locale.getDefault()));
    this.error = error;
  }

  public LocalizableMessage getError() {
    return error;
  }

  /**
   * Returns the cause from the two-argument constructor, otherwise null.
   */
  @Override
  public Throwable getCause() {
    return cause;
  }

  public LocalizedException(LocalizableMessage error, Throwable cause) {
    super(error.localize(Locale.getDefault()));
    this.error = error;
    this.cause = cause;
  }
}
