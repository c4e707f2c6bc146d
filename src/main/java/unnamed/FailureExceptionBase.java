/*
 * A checked exception that operation failures extend, with or without a message.
 */
package unnamed;

/**
 * Base of operation failures.
 */
public class FailureExceptionBase extends Exception {

    private static final long serialVersionUID = 1L;

    public FailureExceptionBase() {
    }

    public FailureExceptionBase(String message) {
        super(message);
    }
}
