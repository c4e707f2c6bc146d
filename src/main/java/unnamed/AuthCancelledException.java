package unnamed;

/**
 * Always carries AUTH_FAILED_CANCELLED; only the message varies.
 */
public class AuthCancelledException extends AuthException {
    final static long serialVersionUID = 1L;

    public AuthCancelledException(String str) {
        super(ErrorCode.AUTH_FAILED_CANCELLED, str);
    }
}
