package unnamed;

import com.microsoft.aad.adal.AuthenticationResult;

/**
 * The outcome of an ADAL token request: the result, or the exception that ended it.
 */
public class AdalAuthResult {
    public final AuthenticationResult result;
    public final Exception exception;

    public AdalAuthResult(AuthenticationResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public AuthenticationResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
