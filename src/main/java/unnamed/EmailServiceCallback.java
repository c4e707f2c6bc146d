/*
 * Binder interface for one-way email progress callbacks across processes. A receiver extends Stub,
 * whose onTransact reads each call's arguments from the Parcel and calls the matching method. A
 * sender gets an EmailServiceCallback from asInterface: either the local Stub itself, or a Proxy2
 * that writes the same arguments in the same order and sends them with FLAG_ONEWAY. Both sides
 * must agree on transaction codes 1 to 6, which follow the switch in onTransact rather than the
 * order in which the methods are declared. They must also agree on one descriptor string, which
 * writeInterfaceToken sends and enforceInterface checks.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EmailServiceCallback extends IInterface {
    void onProgress(long messageId, int progress) throws RemoteException;

    void onMessageUpdate(long messageId, long mailboxId, int unreadCount, int flaggedCount, int syncDirection,
                         String subject, String envelope) throws RemoteException;

    void onMailboxStatus(long mailboxId, int status, int errorCode) throws RemoteException;

    void onAttachmentStatus(long attId, int status, int progress) throws RemoteException;

    void onSearchResult(long messageId, String subject, int totalSize, int rowSize) throws RemoteException;

    void onSendResult(long messageId, int status, int progress) throws RemoteException;

    /**
     * Base for the receiving side; attaching the descriptor in the constructor lets
     * queryLocalInterface find this object within its own process.
     */
    abstract class Stub extends Binder implements EmailServiceCallback {
        public Stub() {
            attachInterface(this, "com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
        }

        /**
         * A null binder gives null. A binder in this process hands back its own Stub, so calls run
         * directly, and any other binder is wrapped in a Proxy2 that turns each call into a
         * transaction.
         */
        public static EmailServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                return iin != null && iin instanceof EmailServiceCallback ? (EmailServiceCallback) iin : new EmailServiceCallback.Stub.Proxy2(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check runs only for user call codes, since system codes such as
            // INTERFACE_TRANSACTION are not sent with a token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
            }

            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the same string that the proxy writes as its
                    // token.
                    reply.writeString("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    return true;
                // Reads must follow Proxy2's write order exactly; for code 1 that is a long
                // mailbox id, then status, then error code. Nothing is written to reply because
                // the proxy passes no reply parcel.
                case 1:
                    this.onMailboxStatus(data.readLong(), data.readInt(), data.readInt());
                    return true;
                case 2:
                    this.onAttachmentStatus(data.readLong(), data.readInt(), data.readInt());
                    return true;
                case 3:
                    this.onMessageUpdate(data.readLong(), data.readLong(), data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readString());
                    return true;
                case 4:
                    this.onSearchResult(data.readLong(), data.readString(), data.readInt(), data.readInt());
                    return true;
                case 5:
                    this.onSendResult(data.readLong(), data.readInt(), data.readInt());
                    return true;
                case 6:
                    this.onProgress(data.readLong(), data.readInt());
                    return true;
                // Codes not listed here go to Binder, which returns false for codes it does not
                // know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements EmailServiceCallback {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMailboxStatus(long mailboxId, int status, int errorCode) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // transact throws.
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(mailboxId);
                    data.writeInt(status);
                    data.writeInt(errorCode);
                    // With FLAG_ONEWAY the call returns without waiting, the reply is null,
                    // and failures inside the receiver are not reported back.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void onAttachmentStatus(long attId, int status, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(attId);
                    data.writeInt(status);
                    data.writeInt(progress);
                    // Code 2 must line up with the onAttachmentStatus case in onTransact.
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void onMessageUpdate(long messageId, long mailboxId, int unreadCount,
                                        int flaggedCount, int syncDirection,
                                        String subject, String envelope) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(messageId);
                    data.writeLong(mailboxId);
                    data.writeInt(unreadCount);
                    data.writeInt(flaggedCount);
                    data.writeInt(syncDirection);
                    data.writeString(subject);
                    data.writeString(envelope);
                    // Arguments are written in parameter order: two longs, three ints, then the
                    // two strings, matching the reads for code 3.
                    this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void onSearchResult(long messageId, String subject, int totalSize,
                                       int rowSize) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(messageId);
                    data.writeString(subject);
                    data.writeInt(totalSize);
                    data.writeInt(rowSize);
                    // Code 4; the subject string sits between the id and the two sizes, matching
                    // the read order on the receiving side.
                    this.remote.transact(4, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void onSendResult(long messageId, int status, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(messageId);
                    data.writeInt(status);
                    data.writeInt(progress);
                    this.remote.transact(5, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void onProgress(long messageId, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zalrenex.maas360.emailcommon.service.IEmailServiceCallback");
                    data.writeLong(messageId);
                    data.writeInt(progress);
                    // Code 6 is the highest in use; a new method would need a new code in both
                    // this proxy and onTransact.
                    this.remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
