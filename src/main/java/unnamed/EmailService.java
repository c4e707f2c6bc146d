/*
 * Defines a Binder IPC contract for an email service: a service-side Stub and a client-side Proxy
 * must agree on a numeric transaction code and an exact argument order for each method. A Proxy
 * method writes the interface token and its arguments into a Parcel and calls transact. For
 * two-way calls it then reads a status header and the result from the reply. Stub.onTransact reads
 * the same values in the same order and calls the matching method on the concrete service.
 * ParcelHelper supplies the shared encoding for values that may be null: a 1 or 0 flag ahead of
 * the object. Calls sent with FLAG_ONEWAY return without waiting and get no reply.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalrenex.maas360.emailcommon.adrms.RightsManagementInfo;

/**
 * Methods without a throws RemoteException clause, such as registerListener, cannot hand a binder
 * failure to the caller as a checked exception; the Proxy's registerListener rethrows it unchecked
 * instead.
 */
public interface EmailService extends IInterface {
    public RecipientInfoResponse[] listItems(String accountEmail, String[] recipients) throws RemoteException;

    public Bundle fetchExtras(AccountConfig accountConfig) throws RemoteException;

    public void moveTo(long messageId, long mailboxId) throws RemoteException;

    public boolean checkAccess(long accountId, String oldName, String newName);

    public void dispose(long accountId);

    public MessageRecord loadRecord(String accountEmail) throws RemoteException;

    public int count();

    public RecipientInfoResponse[] fetchItems(String accountEmail, String[] recipients, long startTime, long endTime) throws RemoteException;

    public RightsManagementInfo getRightsInfo(String accountEmail, boolean refresh) throws RemoteException;

    public void open(long mailboxId);

    public void resume(long accountId) throws RemoteException;

    public int updateItem(long accountId, ItemUpdate itemUpdate, long destMailboxId) throws RemoteException;

    public void setActive(long messageId, boolean mime) throws RemoteException;

    public boolean hasEntry(long accountId, String name);

    public boolean hasAccount(long accountId, String name);

    public void setStarred(long mailboxId, boolean userRequest) throws RemoteException;

    public void delete(long accountId) throws RemoteException;

    public void scheduleSync(String attendeeStatus, long messageId, int response, boolean thisInstanceOnly, long oldStartTime, long oldEndTime) throws RemoteException;

    public long getTimestamp(long mailboxId) throws RemoteException;

    public void registerListener(EmailServiceCallback emailServiceCallback);

    public boolean saveRecord(String accountEmail, MessageRecord messageRecord) throws RemoteException;

    public void cancel(long accountId);

    public void remove(long attachmentId) throws RemoteException;

    public void setEnabled(long attachmentId, boolean background) throws RemoteException;

    public void setMode(int level) throws RemoteException;

    /**
     * Both sides must use these helpers as a pair. A value written by writeNullableParcelable has
     * to be read by readNullableParcelable with the matching Creator, or every later read in the
     * same Parcel is misaligned.
     */
    public static class ParcelHelper {
        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Consumes the presence flag first; any nonzero int counts as present, and the object
            // body follows directly after it.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Takes a raw Creator and returns Object, so callers cast the result to the type they
         * expect, as onTransact does for ItemUpdate and AccountConfig.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return ParcelHelper.readNullableParcelable(parcel, creator);
        }

        /**
         * Example: a null value writes just the int 0, while a non-null value writes 1 and then
         * its own fields. The flags argument is passed on to writeToParcel unchanged.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            ParcelHelper.writeNullableParcelable(parcel, parcelable, flags);
        }
    }

    /**
     * Concrete services extend this class and implement the EmailService methods; the constructor
     * registers the object under DESCRIPTOR so that queryLocalInterface can find it in the same
     * process.
     */
    public static abstract class Stub
    extends Binder
    implements EmailService {
        /**
         * Must be identical on both sides: each Proxy method that sends a transaction writes it as
         * the interface token, and onTransact checks it with enforceInterface.
         */
        private static final String DESCRIPTOR = "com.zalrenex.maas360.emailcommon.service.IEmailService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the service object itself when the binder
         * lives in this process, so calls skip parceling entirely. Otherwise it wraps the remote
         * binder in a Proxy.
         */
        public static EmailService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof EmailService) {
                return (EmailService) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Limited to the call-transaction range, so system codes such as
                // INTERFACE_TRANSACTION, which carry no token, are not checked. A token that does
                // not match DESCRIPTOR makes enforceInterface throw a SecurityException.
                data.enforceInterface(DESCRIPTOR);
            }
            // For IBinder.INTERFACE_TRANSACTION, replying with the descriptor lets a
            // caller learn which interface this binder implements.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            boolean bl;
            switch (code) {
                default: {
                    // Codes this interface does not define go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
                case 25: {
                    // Java evaluates arguments left to right, so the first long read is messageId
                    // and the second is mailboxId, the same order Proxy.moveTo writes them.
                    this.moveTo(data.readLong(), data.readLong());
                    // The status header must come before any result value, because the caller's
                    // readException consumes it before reading the result.
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    this.dispose(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    // readParcelable consumes the presence flag, so an ItemUpdate sent as null
                    // arrives as null. The trailing long can only be read once the whole
                    // parcelable has been read.
                    int n3 = this.updateItem(data.readLong(), (ItemUpdate) ParcelHelper.readParcelable(data, ItemUpdate.CREATOR), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(n3);
                    return true;
                }
                case 22: {
                    // The code parameter is reused to hold the count; it is not read again after
                    // the switch has selected this case.
                    code = this.count();
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                }
                case 21: {
                    this.cancel(data.readLong());
                    reply.writeNoException();
                    return true;
                }
                // Cases that write no reply (8 to 13 and 18 to 20) are handled as one-way. Where
                // the Proxy sends these codes, it uses IBinder.FLAG_ONEWAY with a null reply
                // parcel, so anything written to reply here would never be read.
                case 20: {
                    // Read order is string, long, int, boolean as int, long, long, matching the
                    // order Proxy.scheduleSync writes. The two boolean-free longs at the end are
                    // the old start and end times.
                    this.scheduleSync(data.readString(), data.readLong(), data.readInt(), data.readInt() != 0, data.readLong(), data.readLong());
                    return true;
                }
                case 19: {
                    this.delete(data.readLong());
                    return true;
                }
                case 18: {
                    this.setMode(data.readInt());
                    return true;
                }
                case 17: {
                    // The callback arrives as a binder and is turned back into an
                    // EmailServiceCallback, which is the local object when it lives in this
                    // process and a proxy otherwise.
                    this.registerListener(EmailServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 16: {
                    bl = this.checkAccess(data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the Proxy side treats any nonzero value as
                    // true.
                    reply.writeInt(bl ? 1 : 0);
                    return true;
                }
                case 15: {
                    bl = this.hasEntry(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(bl ? 1 : 0);
                    return true;
                }
                case 14: {
                    bl = this.hasAccount(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(bl ? 1 : 0);
                    return true;
                }
                case 13: {
                    this.resume(data.readLong());
                    return true;
                }
                case 12: {
                    this.remove(data.readLong());
                    return true;
                }
                case 11: {
                    long l = data.readLong();
                    // Reading into locals first keeps the long-then-int order explicit; any
                    // nonzero int decodes as true.
                    bl = data.readInt() != 0;
                    this.setEnabled(l, bl);
                    return true;
                }
                case 10: {
                    long l = data.readLong();
                    bl = data.readInt() != 0;
                    this.setActive(l, bl);
                    return true;
                }
                case 9: {
                    this.open(data.readLong());
                    return true;
                }
                case 8: {
                    long l = data.readLong();
                    bl = data.readInt() != 0;
                    this.setStarred(l, bl);
                    return true;
                }
                case 7: {
                    long l = this.getTimestamp(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(l);
                    return true;
                }
                case 6: {
                    // A config the client sent as null (flag 0) arrives here as null and is passed
                    // to fetchExtras as is.
                    AccountConfig accountConfig = (AccountConfig) ParcelHelper.readParcelable(data, AccountConfig.CREATOR);
                    Bundle bundle = this.fetchExtras(accountConfig);
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, used for return values.
                    // A null Bundle is written as the single int 0.
                    ParcelHelper.writeParcelable(reply, bundle, 1);
                    return true;
                }
                case 5: {
                    // createStringArray reads a length and then that many strings; an array the
                    // client wrote as null (length -1) comes back as null.
                    RecipientInfoResponse[] responses = this.fetchItems(data.readString(), data.createStringArray(), data.readLong(), data.readLong());
                    reply.writeNoException();
                    // writeTypedArray writes the length and then each element behind its own
                    // presence flag; the Proxy rebuilds the array with createTypedArray and the
                    // same Creator.
                    reply.writeTypedArray(responses, 1);
                    return true;
                }
                case 4: {
                    bl = this.saveRecord(data.readString(), (MessageRecord) ParcelHelper.readParcelable(data, MessageRecord.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(bl ? 1 : 0);
                    return true;
                }
                case 3: {
                    MessageRecord messageRecord = this.loadRecord(data.readString());
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, messageRecord, 1);
                    return true;
                }
                case 2: {
                    // The string is read before the int because arguments are evaluated left to
                    // right, matching Proxy.getRightsInfo.
                    RightsManagementInfo rightsInfo = this.getRightsInfo(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, rightsInfo, 1);
                    return true;
                }
                case 1: {
                    RecipientInfoResponse[] responses = this.listItems(data.readString(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeTypedArray(responses, 1);
                    return true;
                }
            }
        }

        /**
         * Client side of the contract. Each method that sends a transaction obtains pooled
         * Parcels, writes the token and arguments, calls transact, and recycles the Parcels in a
         * finally block.
         */
        public static class Proxy
        implements EmailService {
            /**
             * The remote binder every transaction goes through; asBinder hands it back so the
             * proxy can be passed on or compared.
             */
            public IBinder binder;

            public Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void cancel(long accountId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean checkAccess(long accountId, String oldName, String newName) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int count() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void delete(long accountId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(accountId);
                    // With IBinder.FLAG_ONEWAY the call returns once queued, with no reply
                    // parcel, so exceptions thrown by the service never reach the caller.
                    this.binder.transact(19, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    // One-way calls obtain only the data Parcel, since no reply Parcel is used;
                    // recycling it in finally returns it to the pool even when transact throws.
                    parcel.recycle();
                }
            }

            @Override
            public void dispose(long accountId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public RecipientInfoResponse[] fetchItems(String accountEmail, String[] recipients, long startTime, long endTime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountEmail);
                    parcel.writeStringArray(recipients);
                    parcel.writeLong(startTime);
                    parcel.writeLong(endTime);
                    // Flag 0 makes the call synchronous: the thread blocks until the service has
                    // filled parcel2.
                    this.binder.transact(5, parcel, parcel2, 0);
                    // Rethrows any exception the service recorded in the reply, such as a
                    // SecurityException from a token mismatch, before the result is read.
                    parcel2.readException();
                    return parcel2.createTypedArray(RecipientInfoResponse.CREATOR);
                }
                finally {
                    // Both Parcels are recycled in finally, so neither is left out of the pool
                    // when readException or createTypedArray throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public Bundle fetchExtras(AccountConfig accountConfig) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Arguments use flag 0, while the Stub writes return values with flag 1; a
                    // null config goes out as the single int 0.
                    ParcelHelper.writeParcelable(parcel, accountConfig, 0);
                    this.binder.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                    // A reply flag of 0 comes back as a null Bundle rather than an empty one.
                    return (Bundle) ParcelHelper.readParcelable(parcel2, Bundle.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public RightsManagementInfo getRightsInfo(String accountEmail, boolean refresh) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountEmail);
                    // The boolean goes out as 1 or 0; onTransact decodes it with != 0.
                    parcel.writeInt(refresh ? 1 : 0);
                    this.binder.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    return (RightsManagementInfo) ParcelHelper.readParcelable(parcel2, RightsManagementInfo.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getTimestamp(long mailboxId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(mailboxId);
                    this.binder.transact(7, parcel, parcel2, 0);
                    parcel2.readException();
                    // The long follows directly after the status header that readException
                    // consumed.
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean hasAccount(long accountId, String name) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasEntry(long accountId, String name) {
                throw new UnsupportedOperationException();
            }

            @Override
            public MessageRecord loadRecord(String accountEmail) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountEmail);
                    this.binder.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                    // Returns null when the service wrote no record (flag 0).
                    return (MessageRecord) ParcelHelper.readParcelable(parcel2, MessageRecord.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void moveTo(long messageId, long mailboxId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(messageId);
                    parcel.writeLong(mailboxId);
                    // Unlike the one-way calls, moveTo waits for the reply, so a failure on the
                    // service side reaches the caller through readException.
                    this.binder.transact(25, parcel, parcel2, 0);
                    parcel2.readException();
                    return;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void open(long mailboxId) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void registerListener(EmailServiceCallback emailServiceCallback) {
                // transact() throws RemoteException, which this method does not declare
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken(DESCRIPTOR);
                        // Sends the callback's binder so the service can call back into this
                        // process; onTransact reads it with readStrongBinder.
                        parcel.writeStrongInterface(emailServiceCallback);
                        this.binder.transact(17, parcel, parcel2, 0);
                        parcel2.readException();
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                } catch (Throwable throwable) {
                    // Passes RemoteException and any other failure through unchanged; the throw
                    // keyword is only there because the compiler cannot see that sneakyThrow never
                    // returns.
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public void remove(long attachmentId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(attachmentId);
                    // Code 12 is one-way, so remove returns once the call is queued, with no
                    // result to read.
                    this.binder.transact(12, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void resume(long accountId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(accountId);
                    // Code 13 is one-way; resume returns without waiting for the service.
                    this.binder.transact(13, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public boolean saveRecord(String accountEmail, MessageRecord messageRecord) throws RemoteException {
                boolean bl = false;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountEmail);
                    ParcelHelper.writeParcelable(parcel, messageRecord, 0);
                    this.binder.transact(4, parcel, parcel2, 0);
                    parcel2.readException();
                    // Any nonzero int means true; the Stub writes 1 or 0.
                    int n = parcel2.readInt();
                    if (n != 0) {
                        bl = true;
                    }
                    return bl;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void scheduleSync(String attendeeStatus, long messageId, int response, boolean thisInstanceOnly, long oldStartTime, long oldEndTime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(attendeeStatus);
                    parcel.writeLong(messageId);
                    parcel.writeInt(response);
                    parcel.writeInt(thisInstanceOnly ? 1 : 0);
                    parcel.writeLong(oldStartTime);
                    parcel.writeLong(oldEndTime);
                    // Code 20 is one-way; the six arguments are written in the order onTransact
                    // reads them.
                    this.binder.transact(20, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setActive(long messageId, boolean mime) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(messageId);
                    parcel.writeInt(mime ? 1 : 0);
                    // Code 10 is one-way; the boolean goes out as 1 or 0.
                    this.binder.transact(10, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setEnabled(long attachmentId, boolean background) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(attachmentId);
                    parcel.writeInt(background ? 1 : 0);
                    // Code 11 is one-way; the boolean goes out as 1 or 0.
                    this.binder.transact(11, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setMode(int level) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(level);
                    // Code 18 is one-way; the level goes out as a single int.
                    this.binder.transact(18, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public void setStarred(long mailboxId, boolean userRequest) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(mailboxId);
                    parcel.writeInt(userRequest ? 1 : 0);
                    // Code 8 is one-way; the boolean goes out as 1 or 0.
                    this.binder.transact(8, parcel, null, IBinder.FLAG_ONEWAY);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public RecipientInfoResponse[] listItems(String accountEmail, String[] recipients) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(accountEmail);
                    parcel.writeStringArray(recipients);
                    this.binder.transact(1, parcel, parcel2, 0);
                    parcel2.readException();
                    // Returns null when the service sent a null array, which writeTypedArray
                    // encodes as length -1.
                    return parcel2.createTypedArray(RecipientInfoResponse.CREATOR);
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int updateItem(long accountId, ItemUpdate itemUpdate, long destMailboxId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeLong(accountId);
                    ParcelHelper.writeParcelable(parcel, itemUpdate, 0);
                    parcel.writeLong(destMailboxId);
                    this.binder.transact(23, parcel, parcel2, 0);
                    parcel2.readException();
                    // The int is whatever the service's updateItem returned, passed through
                    // unchanged.
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            // Rethrows a checked exception without declaring it
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // Because of erasure the cast to T is not checked at runtime, so the original
                // throwable propagates as it is while the compiler treats it as unchecked.
                throw (T) thrown;
            }
        }

    }

}
