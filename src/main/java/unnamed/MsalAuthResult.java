package unnamed;

import com.microsoft.identity.client.IAuthenticationResult;

/**
 * The outcome of a token request: the result, or the exception that ended it.
 */
public class MsalAuthResult {
    public final IAuthenticationResult result;
    public final Exception exception;

    public MsalAuthResult(IAuthenticationResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public IAuthenticationResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
