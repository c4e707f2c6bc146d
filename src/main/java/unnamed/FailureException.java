/*
 * Exception for reporting a failure, with or without a message passed to the base class.
 */
package unnamed;

public class FailureException extends FailureExceptionBase {
    public FailureException() {}

    public FailureException(String message) {
        super(message);
    }
}
