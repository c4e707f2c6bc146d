package unnamed;

/**
 * An IllegalStateException that carries its cause in its own field.
 */
public class ChainedStateException extends IllegalStateException {
    /**
     * The cause is kept in this field and returned by getCause, not passed to the superclass.
     */
    public Throwable cause;


    public ChainedStateException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }


    @Override
    public Throwable getCause() {
        return cause;
    }
}
