/*
 * Account-specific exception type that only forwards its message and optional cause to
 * BaseException2.
 */
package unnamed;

public class AccountException extends BaseException2 {
    private static final long serialVersionUID = 82685265288806048L;

    public AccountException(String message) {
        super(message);
    }

    public AccountException(String message, Throwable cause) {
        super(message, cause);
    }


}
