package unnamed;

/**
 * An operator (signer, verifier, digest) could not be created, e.g. for an unknown algorithm.
 */
public class ResolveException extends OperatorException {

    public ResolveException(String message) {
        super(message);
    }

    public ResolveException(String message, Throwable cause) {
        super(message, cause);
    }
}
