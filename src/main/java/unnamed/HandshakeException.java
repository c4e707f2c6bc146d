package unnamed;

/**
 * A failure while building or reading CMS data (signed or enveloped content).
 */
public class HandshakeException extends Exception {

    public HandshakeException(String message) {
        super(message);
    }

    public HandshakeException(String message, Throwable cause) {
        super(message, cause);
    }
}
