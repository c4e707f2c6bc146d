package unnamed;

import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthRequestProvider;
import com.microsoft.identity.common.java.nativeauth.providers.NativeAuthResponseHandler;
import com.microsoft.identity.common.java.net.UrlConnectionHttpClient;

/**
 * Signs a user in with the native-auth endpoints: requests built by the request provider, sent with the HTTP client and read by the response
 * handler.
 */
public class SignInFlow {
    public final UrlConnectionHttpClient httpClient;
    public final NativeAuthRequestProvider requestProvider;
    public final NativeAuthResponseHandler responseHandler;

    public SignInFlow(UrlConnectionHttpClient httpClient, NativeAuthRequestProvider requestProvider,
            NativeAuthResponseHandler responseHandler) {
        this.httpClient = httpClient;
        this.requestProvider = requestProvider;
        this.responseHandler = responseHandler;
    }
}
