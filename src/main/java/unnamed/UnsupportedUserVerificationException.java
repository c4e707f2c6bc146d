/*
 * Thrown when a user verification string matches none of the known requirement values.
 */
package unnamed;

public class UnsupportedUserVerificationException extends Exception {
    static final long serialVersionUID = 1L;

    public UnsupportedUserVerificationException(String value) {
        super("User verification requirement " + value + " not supported");
    }
}
