package unnamed;

/**
 * Thrown by the SDK when what was asked needs an activated SDK.
 */
public class AuthException2 extends Exception {

    public AuthException2(String message) {
        super(message);
    }
}
