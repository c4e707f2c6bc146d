package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * The binder the Google sign-in service answers a sign-out (code 102) or revoke-access (code 103)
 * call on: the status it brings is the call's result.
 */
public final class SignInStatusCallback extends Binder2 {
    public final int callCode;
    public final BaseImplementation.ApiMethodImpl<Status, ?> call;

    public SignInStatusCallback(int callCode, BaseImplementation.ApiMethodImpl<Status, ?> call) {
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
        this.callCode = callCode;
        this.call = call;
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != callCode) {
            return false;
        }
        Status status = (Status) ParcelHelper.readTypedObject(data, Status.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        call.setResult(status);
        reply.writeNoException();
        return true;
    }
}
