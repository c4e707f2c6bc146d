package unnamed;

/**
 * An exception that stores its cause separately and returns it from {@link #getCause()}.
 */
public class WrappedException extends Exception {

  /**
   * Kept in its own field, not passed to the superclass. getCause returns this field, so
   * reassigning it changes the reported cause.
   */
  public Throwable cause;

  /**
   * Constructor
   *
   * @param message Description of the error.
   * @param cause Root cause of the error.
   */
  public WrappedException(final String message, final Throwable cause) {
    super(message);
    this.cause = cause;
  }

  /**
   * getCause return the root cause of the error.
   *
   * @return the reason for this error
   */
  @Override
  public Throwable getCause() {
    return this.cause;
  }
}
