package unnamed;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;

public final class AuthProxyApi {
    public static final Api.ClientKey clientKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new ServiceClientFactory();
    /**
     * clientBuilder and clientKey are declared above, so static initialization sets them before api
     * is built.
     */
    public static final Api<AuthProxyOptions> api = new Api<>("Auth.PROXY_API", AuthProxyApi.clientBuilder, AuthProxyApi.clientKey);
    public static final ProxyApi proxyApi = AuthProxy.ProxyApi;
}
