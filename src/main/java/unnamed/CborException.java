package unnamed;

/**
 * A CBOR value that breaks a limit of the encoding, e.g. nested too deep.
 */
public class CborException extends Exception {

    public CborException(String message) {
        super(message);
    }
}
