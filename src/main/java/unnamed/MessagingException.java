package unnamed;

/**
 * A mail operation failed; code tells how (the validation result codes: 0 unspecified, 5
 * authentication failed, 7 security policies required ...).
 */
public class MessagingException extends Exception {
    public static final long serialVersionUID = -1L;

    public int code;

    public MessagingException(String message) {
        this(0, message);
    }

    public MessagingException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
