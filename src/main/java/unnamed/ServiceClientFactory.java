/*
 * Builds the client for an API whose options are auth-proxy options, passing context, looper,
 * client settings and both connection listeners unchanged into a new ProxyApiClient.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Creates instances of service clients.
 */
public final class ServiceClientFactory extends Api.AbstractClientBuilder {
  @Override
  public final Api.Client buildClient(Context context, Looper looper, ClientSettings callbacks, Object options,
                                     ConnectionCallbacks connected, OnConnectionFailedListener error) {
    // options must be an AuthProxyOptions. Any other type throws ClassCastException here.
    AuthProxyOptions proxyOptions = (AuthProxyOptions) options;
    // Every call constructs a fresh client; nothing is cached or shared between calls.
    return new ProxyApiClient(context, looper, callbacks, proxyOptions, connected, error);
  }
}
