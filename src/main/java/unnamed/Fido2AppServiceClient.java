package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The client of the FIDO2 service: its service is the FIDO2 app service proxy.
 */
public final class Fido2AppServiceClient extends GmsClient<Fido2AppServiceProxy> implements Api.ClientBase {

  public Fido2AppServiceClient(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 148, clientSettings, connectionCallbacks, connectionFailedListener);
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.fido.fido2.internal.regular.IFido2AppService";
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.fido.fido2.regular.START";
  }

  @Override
  public final int getMinApkVersion() {
    return 13000000;
  }

  @Override
  public final Fido2AppServiceProxy createServiceInterface(IBinder iBinder) {
    if (iBinder == null) {
      return null;
    }
    // A binder of this process with the same descriptor is used directly; otherwise calls go
    // through a proxy.
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.fido.fido2.internal.regular.IFido2AppService");
    if (queryLocalInterface instanceof Fido2AppServiceProxy) {
      return (Fido2AppServiceProxy) queryLocalInterface;
    }
    return new Fido2AppServiceProxy(iBinder);
  }
}
