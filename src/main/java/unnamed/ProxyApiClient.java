/*
 * Connects to the auth service through the GmsClient base class. It names the service descriptor
 * and start action used for binding, sends the proxy options as the service request's extras, and
 * turns the returned binder into the service interface. The extras are built once in the
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The client of the auth proxy service: the proxy options go with the service request.
 */
public final class ProxyApiClient extends GmsClient {
  public final Bundle extras;

  public ProxyApiClient(Context context, Looper looper, ClientSettings clientSettings, AuthProxyOptions options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
    // Without options the request carries no extras.
    this.extras = options == null ? new Bundle() : options.zza();
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.internal.IAuthService";
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.auth.service.START";
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }

  @Override
  public final Bundle getGetServiceRequestExtraArgs() {
    // The Bundle built in the constructor, the same object on every call.
    return extras;
  }

  @Override
  public final IInterface createServiceInterface(IBinder iBinder) {
    // A null binder yields no interface.
    if (iBinder == null) {
      return null;
    }
    // When the binder lives in this process, queryLocalInterface returns the local object and no
    // proxy is needed; otherwise calls go through a RemoteServiceProxy over the binder under the
    // same descriptor.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
    if (queryLocalInterface != null) {
      return queryLocalInterface;
    }
    return new RemoteServiceProxy(iBinder, "com.google.android.gms.auth.api.internal.IAuthService");
  }
}
