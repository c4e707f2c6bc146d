package unnamed;

/**
 * Base of message handling errors.
 */
public class BaseMessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    public BaseMessagingException(String message) {
        super(message);
    }
}
