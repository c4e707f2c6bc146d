/*
 * A checked exception with the three usual constructors, each passing its message and cause to
 * Exception unchanged.
 */
package unnamed;

/**
 * Base of the app's checked errors.
 */
public class ExceptionBase extends Exception {

    private static final long serialVersionUID = 1L;

    public ExceptionBase() {
    }

    public ExceptionBase(String message) {
        super(message);
    }

    public ExceptionBase(String message, Throwable cause) {
        super(message, cause);
    }
}
