package unnamed;

/**
 * A MIME header value (a content type or its parameters) that does not parse.
 */
public class ParseException2 extends IllegalArgumentException {

    public ParseException2() {
        super();
    }

    public ParseException2(String message) {
        super(message);
    }
}
