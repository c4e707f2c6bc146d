package unnamed;

/**
 * A date-time header value that cannot be parsed.
 */
public class DateFormatException extends LocatedParseException {

    public DateFormatException(String description) {
        super(description);
    }
}
