/*
 * Binder proxy for the sign-in service interface named in the constructor. Both calls write the
 * same parcel, the callback then the options, and send it with a code that selects the remote
 * method.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Calls on the Google sign-in service: each sends the callback the answer comes back on, and the
 * client's sign-in options.
 */
public final class GoogleSignInServiceProxy extends RemoteServiceProxy {

    public GoogleSignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signOut(SignInStatusCallback callback, GoogleSignInOptions options) throws RemoteException {
        call(102, callback, options);
    }

    public final void revokeAccess(SignInStatusCallback callback, GoogleSignInOptions options) throws RemoteException {
        call(103, callback, options);
    }

    private void call(int code, SignInStatusCallback callback, GoogleSignInOptions options) throws RemoteException {
        Parcel parcel = obtainParcel();
        // The remote side reads in this order: the callback's binder first, then the options.
        ParcelHelper.writeStrongInterface(parcel, callback);
        ParcelHelper.writeParcelable(parcel, options);
        transactAndRead(code, parcel);
    }
}
