package unnamed;

public class AuthRequest {
    /**
     * Only handler is final; the other fields can be reassigned after construction.
     */
    public final RequestHandler handler;
    public int requestId;
    public AuthCallback<com.microsoft.aad.adal.e> callback;
    public com.microsoft.aad.adal.d authContext;
    /**
     * Starts false and is not set by the constructor.
     */
    public boolean pending = false;

    public AuthRequest(int requestId,
                       com.microsoft.aad.adal.d authContext,
                       AuthCallback<com.microsoft.aad.adal.e> callback,
                       RequestHandler handler) {
        this.requestId = requestId;
        this.callback = callback;
        this.authContext = authContext;
        this.handler = handler;
    }

    public RequestHandler getHandler() {
        return handler;
    }

    public AuthCallback<com.microsoft.aad.adal.e> getCallback() {
        return callback;
    }

    public com.microsoft.aad.adal.d getAuthContext() {
        return authContext;
    }
}
