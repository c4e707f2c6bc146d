package unnamed;

/**
 * A failure while building an S/MIME message.
 */
public class SmimeException extends Exception {

    public SmimeException(String message) {
        super(message);
    }

    public SmimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
