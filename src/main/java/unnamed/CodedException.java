/*
 * Exception that carries a numeric code, 0 unless given, and an optional data payload along with
 * the usual message and cause.
 */
package unnamed;

public class CodedException extends Exception {
    public int code;
    public Object data;

    public CodedException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public Object getData() {
        return this.data;
    }

    public int getCode() {
        return this.code;
    }

    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.data = null;
    }

    public CodedException(int code) {
        this(code, null, null);
    }


    public static final long serialVersionUID = -1L;

    /**
     * A bare null here resolves to the Throwable overload, the more specific parameter type, so
     * data stays null.
     */
    public CodedException(String message) {
        this(0, message, null);
    }

    public CodedException(int code, String message) {
        this(code, message, null);
    }

    /**
     * Only this constructor keeps a data payload, and it sets no cause; every other constructor
     * ends in the Throwable overload with data null.
     */
    public CodedException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
