/*
 * Builds the client for this API by turning the generic client-builder arguments into a
 * CredentialSavingServiceClient.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class ClientFactory extends Api.AbstractClientBuilder {
    /**
     * Builds a new client on each call and passes the two listeners through unchanged.
     */
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings config, Object options, ConnectionCallbacks connectionListener, OnConnectionFailedListener failureListener) {
        // options must be an ApiOptions or the cast throws; here config moves after options.
        return new CredentialSavingServiceClient(context, looper, ((ApiOptions)options), config, connectionListener, failureListener);
    }
}
