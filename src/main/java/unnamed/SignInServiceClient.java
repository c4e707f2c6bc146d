/*
 * Sends sign-in requests through a binder proxy bound to the named service interface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class SignInServiceClient extends RemoteServiceProxy implements IInterface
{
    public SignInServiceClient(final IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }
    
    public final void signIn(final SignInRequest signInRequest, final SignInCallback signInCallback) throws RemoteException {
        // The request is written before the callback and sent as transaction 12; the remote side
        // must read them in that order.
        final Parcel obtainParcel = this.obtainParcel();
        ParcelHelper.writeParcelable(obtainParcel, signInRequest);
        ParcelHelper.writeStrongInterface(obtainParcel, signInCallback);
        this.transactAndRead(12, obtainParcel);
    }
}
