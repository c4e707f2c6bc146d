/*
 * Binder interface for a custom tabs service with two calls, registering a callback and warming
 * up. Its Stub's asInterface returns the local implementation when the binder is in the same
 * process, and otherwise a Proxy. The Proxy writes each call into a Parcel headed by the interface
 * token and sends it with a fixed transaction code. It then rethrows any remote exception from the
 * reply and reads an int result, where any nonzero value means true.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    boolean registerCallback(ICustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    public abstract class Stub extends Binder implements ICustomTabsService {
        /**
         * A null binder yields null. The instanceof check keeps a local object of some other type,
         * registered under the same descriptor, from being returned.
         */
        public static ICustomTabsService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if(localInterface != null && localInterface instanceof ICustomTabsService) {
                return ((ICustomTabsService)localInterface);
            }

            return new Proxy(binder);
        }

        public static class Proxy implements ICustomTabsService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean registerCallback(ICustomTabsCallback callback) throws RemoteException {
                // Sends the callback's binder as transaction 3, or null when the callback is null.
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder callbackBinder = null;
                    if(callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    data.writeStrongBinder(callbackBinder);
                    // Flag 0 makes the call synchronous, so the reply is filled in when transact
                    // returns.
                    this.remote.transact(3, data, reply, 0);
                    // Must run before readInt because it consumes the exception header and throws
                    // if the service reported an exception.
                    reply.readException();
                    if(reply.readInt() == 0) {
                        // Returning from inside try still runs the finally block, so the parcels
                        // are recycled on both paths.
                        return result;
                    }
                    else {
                        result = true;
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    if(reply.readInt() == 0) {
                        return result;
                    }
                    else {
                        result = true;
                    }
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

}
