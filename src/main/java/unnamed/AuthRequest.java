/*
 * Holds the state of one authentication request: an integer id, the context it runs against, the
 * callback that receives its result and a web request handler. Only the handler is final; the
 * other fields are public and can be reassigned.
 */
package unnamed;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.identity.common.adal.internal.net.IWebRequestHandler;

public class AuthRequest {
    public final IWebRequestHandler handler;
    public int requestId;
    public AuthenticationCallback<AuthenticationResult> callback;
    public AuthenticationContext authContext;
    /**
     * Starts false; no method in this class sets it.
     */
    public boolean pending = false;

    public AuthRequest(int requestId,
                       AuthenticationContext authContext,
                       AuthenticationCallback<AuthenticationResult> callback,
                       IWebRequestHandler handler) {
        this.requestId = requestId;
        this.callback = callback;
        this.authContext = authContext;
        this.handler = handler;
    }

    public IWebRequestHandler getHandler() {
        return handler;
    }

    public AuthenticationCallback<AuthenticationResult> getCallback() {
        return callback;
    }

    public AuthenticationContext getAuthContext() {
        return authContext;
    }
}
