/*
 * Binder proxy that sends register and sign requests to a remote service. Each parcel carries a
 * callback binder followed by the request options.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class Fido2AppServiceProxy extends RemoteServiceProxy implements
        IInterface {
    public Fido2AppServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.fido.fido2.internal.regular.IFido2AppService");
    }

    public final void requestRegister(StatusPendingIntentCallback callback, AuthRequestOptions options) {
        Parcel parcel = obtainParcel();
        ClassLoader classLoader2 = ParcelHelper.classLoader;
        // The callback must itself be an IBinder, or this cast throws ClassCastException.
        parcel.writeStrongBinder((IBinder) callback);
        ParcelHelper.writeParcelable(parcel, options);
        // Code 1 selects register and code 2 selects sign. The parcel order is fixed: the callback
        // binder first, then the options.
        transactOneway(1, parcel);
    }

    public final void requestSign(StatusPendingIntentCallback callback, SignRequest options) {
        Parcel parcel = obtainParcel();
        ClassLoader classLoader2 = ParcelHelper.classLoader;
        parcel.writeStrongBinder((IBinder) callback);
        ParcelHelper.writeParcelable(parcel, options);
        transactOneway(2, parcel);
    }
}
