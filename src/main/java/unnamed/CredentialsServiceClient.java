/*
 * Binds to the Google Play services credentials service through GmsClient. The constructor copies
 * the given options, or the defaults when none are given, and stamps a newly generated token into
 * the copy. Those options are sent as a bundle with each service request. When the binder arrives,
 * createServiceInterface prefers a same-process CredentialsServiceProxy and otherwise wraps the
 * binder in a new proxy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CredentialsServiceClient extends GmsClient {
  public final ServiceApi.CredentialsOptions clientSettings;

  public CredentialsServiceClient(Context context, Looper looper, ClientSettings connectionInfo, ServiceApi.CredentialsOptions settings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 68, connectionInfo, connectionCallbacks, connectionFailedListener);
    ServiceApi.CredentialsOptions.Builder optionsBuilder = new ServiceApi.CredentialsOptions.Builder(settings == null ? ServiceApi.CredentialsOptions.DEFAULT : settings);
    // The token is generated once per client instance, before the options are built.
    optionsBuilder.setToken(TokenGenerator.generateToken());
    clientSettings = new ServiceApi.CredentialsOptions(optionsBuilder);
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.auth.api.credentials.service.START";
  }

  @Override
  public final int getMinApkVersion() {
    // Minimum Play services APK version that GmsClient accepts for this connection.
    return 12800000;
  }

  @Override
  public final Bundle getGetServiceRequestExtraArgs() {
    return clientSettings.toBundle();
  }

  @Override
  public final IInterface createServiceInterface(IBinder iBinder) {
    // A null binder yields no interface.
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    if (queryLocalInterface instanceof CredentialsServiceProxy) {
      return (CredentialsServiceProxy) queryLocalInterface;
    }
    return new CredentialsServiceProxy(iBinder);
  }
}
