/*
 * Sets up a GmsClient for the identity credential saving service: the service id 223, the
 * interface descriptor, the start action, a minimum APK version, and the options bundle sent with
 * the service request. The bundle is built once from ApiOptions in the constructor and returned
 * for each request. When a binder arrives, createServiceInterface turns it into a ListenerTask.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * The client of the credential saving service: its service is the ListenerTask proxy, and the
 * options go with the service request.
 */
public final class CredentialSavingServiceClient extends GmsClient {
  public final Bundle extras;

  public CredentialSavingServiceClient(Context context, Looper looper, ApiOptions options, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 223, clientSettings, connectionCallbacks, connectionFailedListener);
    // The options are turned into a bundle once here, and the same bundle is then handed out with
    // every service request.
    this.extras = options.toBundle();
  }

  @Override
  public final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService";
  }

  @Override
  public final String getStartServiceAction() {
    return "com.google.android.gms.auth.api.identity.service.credentialsaving.START";
  }

  @Override
  public final int getMinApkVersion() {
    return 17895000;
  }

  @Override
  public final Bundle getGetServiceRequestExtraArgs() {
    return extras;
  }

  @Override
  public final IInterface createServiceInterface(IBinder iBinder) {
    // A null binder gives no interface.
    if (iBinder == null) {
      return null;
    }
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
    // A binder in the same process can return its local ListenerTask directly. Otherwise a new
    // ListenerTask wraps the remote binder.
    if (queryLocalInterface instanceof ListenerTask) {
      return (ListenerTask) queryLocalInterface;
    }
    return new ListenerTask(iBinder);
  }
}
