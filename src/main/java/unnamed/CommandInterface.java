/*
 * Defines a Binder interface with a single call, onCommand, which carries a command string, a
 * ResultCallback and an optional Bundle. Stub is the receiving side: asInterface picks either the
 * in-process object or a Proxy, and onTransact decodes transaction 1 and hands it to onCommand.
 * Proxy is the sending side. It marshals the same three arguments in the order Stub reads them and
 * fires the call without waiting, so any result must travel back through the callback.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the agent (and the wipe task) send configuration commands to
 * the email configuration service. The reply comes back through the given ResultCallback.
 */
public interface CommandInterface extends IInterface {
    void onCommand(String command, ResultCallback callback, Bundle commandData) throws RemoteException;

    abstract class Stub extends Binder implements CommandInterface {
        /**
         * Both sides must use this same token, because enforceInterface in onTransact rejects any
         * parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.zalrenex.maas360.emailcommon.service.ICommandInterface";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object to in-process callers, so no parceling happens for them.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder of this process the local object, any other a Proxy.
         */
        public static CommandInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof CommandInterface ? (CommandInterface) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Code 1 stands for onCommand, and Proxy.onCommand sends the same number, so the
                // two must change together.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the write order of Proxy.onCommand.
                    String command = data.readString();
                    ResultCallback callback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    // The int is the presence flag written by Proxy: 0 gives a null Bundle, and
                    // any other value means a Bundle follows.
                    Bundle commandData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Nothing is written to reply, so the outcome reaches the caller only through
                    // callback.
                    this.onCommand(command, callback, commandData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements CommandInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sent one-way: the result arrives later through the callback.
             */
            @Override
            public void onCommand(String command, ResultCallback callback, Bundle commandData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    // A null callback goes out as a null binder, which
                    // ResultCallback.Stub.asInterface on the receiving side turns back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (commandData != null) {
                        data.writeInt(1);
                        commandData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // No reply parcel is passed because the one-way flag makes transact return
                    // without waiting for the receiver.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws a RemoteException.
                    data.recycle();
                }
            }
        }
    }
}
