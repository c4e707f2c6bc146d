package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Creates instances of service clients.
 */
public final class ServiceClientFactory extends Fido2Api.ClientBuilder {
  @Override
  public final Fido2Api.Client buildClient(Context context, Looper looper, ConnectionSettings callbacks, Object options,
                                     BundleCallback connected, ConnectionFailureListener error) {
    // options must be a ProxyOptions. Any other type throws ClassCastException here.
    ProxyOptions proxyOptions = (ProxyOptions) options;
    return new ProxyApiClient(context, looper, callbacks, proxyOptions, connected, error);
  }
}
