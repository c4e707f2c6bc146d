package unnamed;

/**
 * An unchecked failure while reading or encoding ASN.1 data, keeping its cause.
 */
public class ByteSourceException extends IllegalStateException {

    public final Throwable cause;

    public ByteSourceException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
