package unnamed;

/**
 * Unchecked wrapper. With no message given, RuntimeException takes the cause's toString as the
 * message.
 */
public class WrappedRuntimeException extends RuntimeException {

    /**
     * Creates the exception.
     * @param cause the exception to wrap.
     */
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }

}
