package unnamed;

/**
 * The date parser met text that is no RFC 5322 date-time.
 */
public class ParseFailure extends Exception {

    public ParseFailure(String message) {
        super(message);
    }
}
