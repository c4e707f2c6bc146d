package unnamed;

/**
 * Exception that carries an integer code alongside its message and cause.
 */

public class CodedException4 extends EncodeException {
    private static final long serialVersionUID = -4634398228257729537L;
    public int mCode;

    /**
     * The code is stored only here, and getCode returns it unchanged; message and cause go to the
     * superclass.
     */
    public CodedException4(int code, String message, Exception cause) {
        super(message, cause);
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }
}
