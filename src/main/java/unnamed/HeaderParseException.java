package unnamed;

/**
 * A MIME header value (a content type or its parameters) that does not parse.
 */
public class HeaderParseException extends IllegalArgumentException {

    public HeaderParseException() {
        super();
    }

    public HeaderParseException(String message) {
        super(message);
    }
}
