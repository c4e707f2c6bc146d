/*
 * Carries a command's reply across processes as a Binder interface: Stub receives transactions and
 * calls onResult, and Proxy writes the same call into a parcel for a remote object. Both sides
 * must agree on the descriptor and on transaction code 1. The bundle is preceded by an int that
 * says whether it is present.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that receives the reply of a CommandInterface command: the command name and
 * the reply bundle with result_code and error_code.
 */
public interface ResultCallback extends IInterface {
    void onResult(String command, Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements ResultCallback {
        private static final String DESCRIPTOR = "com.zalrenex.maas360.emailcommon.service.IResultCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the binder is the Stub itself and is returned as is; otherwise
            // calls go through a Proxy.
            return iin instanceof ResultCallback ? (ResultCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String command = data.readString();
                    // A zero int means the sender passed a null bundle, so none is read.
                    Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onResult(command, result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ResultCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String command, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent one-way with no reply parcel, so the call returns without waiting for
                    // the receiver, and exceptions thrown there do not come back.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
