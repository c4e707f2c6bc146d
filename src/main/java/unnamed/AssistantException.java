package unnamed;

/**
 * Exception for assistant failures. Each constructor passes its message and cause to ExceptionBase
 * unchanged.
 */
public class AssistantException extends ExceptionBase {

    /**
     * Keep this value fixed so that serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = -6794031905674764776L;

    /**
     * Default constructor.
     */
    public AssistantException() {
    }

    /**
     * Constructor with message.
     *
     * @param message exception message
     */
    public AssistantException(final String message) {
        super(message);
    }

    /**
     * Constructor with message and throwable.
     *
     * @param message exception message
     * @param cause inner exception
     */
    public AssistantException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
