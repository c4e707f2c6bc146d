package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls on the credential saving service.
 */
public final class ListenerTask extends RemoteServiceProxy {

    public ListenerTask(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.identity.internal.ICredentialSavingService");
    }

    /**
     * Asks to save a password; the answer comes back on the callback.
     */
    public final void send(Adapter callback, ParcelableKey request) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeStrongInterface(parcel, callback);
        ParcelHelper.writeParcelable(parcel, request);
        transactAndRead(2, parcel);
    }
}
