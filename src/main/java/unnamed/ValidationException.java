/*
 * Unchecked exception carrying only a message.
 */
package unnamed;

public final class ValidationException extends RuntimeException {
  public ValidationException(String message) {
    super(message);
  }
}
