package unnamed;

/**
 * An error the sign-in service reports, with its code and the kind of error it is.
 */
public class ServiceError extends Exception {
    static final long serialVersionUID = 1L;

    public enum ErrorType {
        REAUTHENTICATION_REQUIRED
    }

    public final String code;
    public final ErrorType errorType;

    public ServiceError(String code, ErrorType errorType) {
        super(code);
        this.code = code;
        this.errorType = errorType;
    }

    public String getCode() {
        return code;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
