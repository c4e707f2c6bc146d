package unnamed;

/**
 * A failure of a signing, digesting or encrypting operator.
 */
public class OperatorException extends Exception {

    public OperatorException(String message) {
        super(message);
    }

    public OperatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
