package unnamed;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;

public final class AuthProxyApi {
    public static final Api.ClientKey c = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder d = new ServiceClientFactory();
    /**
     * d and c are declared above, so static initialization sets them before a is built.
     */
    public static final Api<AuthProxyOptions> a = new Api<>("Auth.PROXY_API", AuthProxyApi.d, AuthProxyApi.c);
    public static final ProxyApi b = AuthProxy.ProxyApi;
}
