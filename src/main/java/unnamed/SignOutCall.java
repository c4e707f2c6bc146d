package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Signs out of the Google sign-in service.
 */
public final class SignOutCall extends BaseImplementation.ApiMethodImpl<Status, Api.AnyClient> {

    public SignOutCall(GoogleApiClient apiClient) {
        super(Auth.GOOGLE_SIGN_IN_API, apiClient);
    }

    @Override
    protected final void doExecute(Api.AnyClient client) throws RemoteException {
        // The sign-in API's client holds the service and the options it was built with.
        zbe signInClient = (zbe) client;
        new GoogleSignInServiceProxy(signInClient.getService().asBinder()).signOut(new SignInStatusCallback(102, this), signInClient.zba());
    }

    @Override
    protected final Status createFailedResult(Status status) {
        return status;
    }
}
