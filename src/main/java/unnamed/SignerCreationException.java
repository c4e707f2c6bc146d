package unnamed;

/**
 * An operator (signer, digest) could not be created, e.g. for an unknown algorithm.
 */
public class SignerCreationException extends OperatorException {

    public SignerCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
