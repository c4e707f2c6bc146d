package unnamed;

/**
 * A duration value that is not an RFC 2445 duration.
 */
public class DurationParseException extends Exception {
    public static final long serialVersionUID = 1L;

    public DurationParseException(String message) {
        super(message);
    }
}
