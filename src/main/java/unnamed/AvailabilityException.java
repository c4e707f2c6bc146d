/*
 * Checked exception that carries a message, with or without an underlying cause, so callers must
 * catch or declare it.
 */
package unnamed;

public class AvailabilityException extends Exception {

    public AvailabilityException(String message) {
        super(message);
    }

    public AvailabilityException(String message, Throwable cause) {
        super(message, cause);
    }
}
