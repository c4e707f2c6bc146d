package unnamed;

/**
 * A header field value that cannot be parsed.
 */
public class LocatedParseException extends Exception {

    public LocatedParseException(String description) {
        super(description);
    }
}
