/*
 * Client-side proxy that sends sign-in calls to a remote ISignInService binder as one-way
 * transactions. Each method takes a fresh parcel, writes the request, then its callback or account
 * name, and transacts with a fixed code. Write order and codes must match what the remote side
 * reads.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class SignInServiceProxy extends RemoteServiceProxy implements IInterface {
    public SignInServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.auth.api.identity.internal.ISignInService");
    }

    public final void signIn(SignInRequest request, SignInCallback callback) {
        Parcel parcel = this.obtainParcel();

        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeStrongInterface(parcel, callback);

        // Transaction code 1 selects signIn. The codes below are 3 for checkSignIn and 2 for
        // saveDefaultAccount, not in declaration order.
        this.transactOneway(1, parcel);
    }

    public final void checkSignIn(CheckSignInRequest request, CheckSignInCallback callback) {
        Parcel parcel = this.obtainParcel();

        ParcelHelper.writeParcelable(parcel, request);
        ParcelHelper.writeStrongInterface(parcel, callback);

        this.transactOneway(3, parcel);
    }

    public final void saveDefaultAccount(SaveAccountRequest request, String accountName) {
        Parcel parcel = this.obtainParcel();

        ParcelHelper.writeParcelable(parcel, request);
        parcel.writeString(accountName);

        this.transactOneway(2, parcel);
    }
}
