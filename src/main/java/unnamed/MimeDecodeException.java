package unnamed;

/**
 * A MIME part whose structure or content cannot be read as its type says.
 */
public class MimeDecodeException extends Exception {

    public MimeDecodeException(String message) {
        super(message);
    }

    public MimeDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
