/*
 * Binder base class that attaches itself as the local interface for a descriptor. System codes
 * above LAST_CALL_TRANSACTION go to Binder's default handling first. User codes must carry the
 * matching interface token. Everything else goes to dispatchTransaction, which subclasses
 * override.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {

    public InterfaceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        if( code > IBinder.LAST_CALL_TRANSACTION ) {

            if( super.onTransact(code, data, reply, flags) )
                return true;
        } else {

            // enforceInterface throws SecurityException when the incoming token differs from this
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }

        return dispatchTransaction(code, data, reply, flags);
    }

    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
