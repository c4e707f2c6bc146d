/*
 * Receives IGmsCallbacks binder transactions and turns each one into a call on a ServiceCallback
 * method. Binder2 is built with the interface descriptor. dispatchTransaction reads the arguments
 * for codes 1 to 3 in the order the sender wrote them, checks them with
 * ParcelHelper.enforceNoDataAvail, and then calls onEvent, onResult or onConnected.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

public abstract class GmsCallbacksStub extends Binder2 implements ServiceCallback {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                int id = data.readInt();
                IBinder binder = data.readStrongBinder();
                Bundle bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onEvent(id, binder, bundle);
                break;
            }
            case 2: {
                int id = data.readInt();
                Bundle bundle = (Bundle) ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onResult(id, bundle);
                break;
            }
            case 3: {
                int id = data.readInt();
                IBinder binder = data.readStrongBinder();
                ConnectionResult result = (ConnectionResult) ParcelHelper.readTypedObject(data, ConnectionResult.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onConnected(id, binder, result);
                break;
            }
            default:
                // Unknown codes return false so that the caller can treat the transaction as not
                // handled. No reply is written for them.
                return false;
        }
        // Handled codes write an empty exception header into the reply before returning true.
        reply.writeNoException();
        return true;
    }
}
