package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Revokes the app's access at the Google sign-in service.
 */
public final class RevokeAccessCall extends BaseImplementation.ApiMethodImpl<Status, Api.AnyClient> {

    public RevokeAccessCall(GoogleApiClient apiClient) {
        super(Auth.GOOGLE_SIGN_IN_API, apiClient);
    }

    @Override
    protected final void doExecute(Api.AnyClient client) throws RemoteException {
        // The sign-in API's client holds the service and the options it was built with.
        zbe signInClient = (zbe) client;
        new GoogleSignInServiceProxy(signInClient.getService().asBinder()).revokeAccess(new SignInStatusCallback(103, this), signInClient.zba());
    }

    @Override
    protected final Status createFailedResult(Status status) {
        return status;
    }
}
