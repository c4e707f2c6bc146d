/*
 * A checked exception that takes a message and, optionally, the cause it wraps.
 */
package unnamed;

/**
 * Base of account errors.
 */
public class BaseException2 extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseException2(String message) {
        super(message);
    }

    public BaseException2(String message, Throwable cause) {
        super(message, cause);
    }
}
