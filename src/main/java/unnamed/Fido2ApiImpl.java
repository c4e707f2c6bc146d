/*
 * Supplies the Play services API framework with a FIDO2 client. It passes the context, looper,
 * client settings and both connection callbacks to a new Fido2AppServiceClient, and it takes no
 * options.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Builds the FIDO2 API's client.
 */
public final class Fido2ApiImpl extends Api.AbstractClientBuilder<Fido2AppServiceClient, Api.ApiOptions.NoOptions> {

    @Override
    public final Fido2AppServiceClient buildClient(Context context, Looper looper, ClientSettings clientSettings, Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The NoOptions argument is not passed on, because the client has nothing to configure.
        return new Fido2AppServiceClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
