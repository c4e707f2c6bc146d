/*
 * A checked exception that wraps the IOException which stopped reading, kept as its cause.
 */
package unnamed;

import java.io.IOException;

/**
 * Reading more input failed.
 */
public class InputException extends Exception {

    private static final long serialVersionUID = 1L;

    public InputException(IOException cause) {
        super(cause);
    }
}
