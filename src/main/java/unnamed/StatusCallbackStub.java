package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * The binder the FIDO2 service answers a request on: its one call brings the status and the pending
 * intent that carries the request on.
 */
public abstract class StatusCallbackStub extends Binder2 implements StatusPendingIntentCallback {

    public StatusCallbackStub() {
        super("com.google.android.gms.fido.fido2.internal.regular.IFido2AppCallbacks");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        Status status = (Status) ParcelHelper.readTypedObject(data, Status.CREATOR);
        PendingIntent pendingIntent = (PendingIntent) ParcelHelper.readTypedObject(data, PendingIntent.CREATOR);
        ParcelHelper.enforceNoDataAvail(data);
        onResult(status, pendingIntent);
        return true;
    }
}
