/*
 * Defines a Binder IPC interface whose Stub unpacks incoming transactions and sends each one to
 * one of six abstract name and value lookup methods that an implementation supplies. Each call
 * reads its arguments from the request Parcel in the order the caller wrote them. The method's
 * result is written after a no-exception marker, and codes that match no case fall through to
 * Binder's default handling. ParcelUtils reads optional Parcelables that were written with a
 * leading presence flag.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

public interface IPIMCommandService extends IInterface {
    public String[] getNamesAt(int index);
    public String[] getNamesForId(int index);
    public String[] lookupNames(String[] viewIds);
    public String[] filterNames(String[] ClassNames);
    public String[] resolveNames(String[] filter);
    public Map fetchValues(String viewId, Bundle params);

    /**
     * Helper for Parcelables
     */
    class ParcelUtils {

        /**
         * Reads an int presence flag first. Zero means the sender wrote null, so nothing more is
         * read and null is returned. Any other value means the object follows, and the creator
         * builds it from the Parcel's current position.
         */
        public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0 ) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        /**
         * Untyped variant for a raw creator; the caller casts the result, as onTransact does for
         * Bundle.
         */
        public static Object readParcelableValue(Parcel in, Parcelable.Creator creator) {
            return readParcelable(in,creator);
        }
    }

    /**
     * Binder stub for implementations of {@link IPIMCommandService}
     */
    abstract class Stub extends Binder implements IPIMCommandService {
        /**
         * Interface token that callers write and that each incoming call is checked against; if
         * the two sides differ, enforceInterface rejects the transaction.
         */
        public static final String DESCRIPTOR = "com.zalrenex.maas360.android.securemail.IPIMCommandService";
        /**
         * Transaction codes run consecutively from FIRST_CALL_TRANSACTION. A caller must use the
         * same numbering, for example getNamesAt as FIRST_CALL_TRANSACTION + 3, or its calls reach
         * the wrong method.
         */
        public static final int TRANSACTION_fetchValues = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_filterNames = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_resolveNames = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getNamesAt = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_getNamesForId = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_lookupNames = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Attaching this object under its descriptor lets queryLocalInterface return it directly
         * to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every user-defined transaction code must carry this interface's token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // INTERFACE_TRANSACTION lies outside the checked range, so it is answered with the
                // descriptor without any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_fetchValues: {
                    String _arg0;
                    _arg0 = data.readString();
                    Bundle _arg1;
                    // The Bundle is optional: a zero flag yields null, which is passed to
                    // fetchValues unchanged.
                    _arg1 = (Bundle)ParcelUtils.readParcelableValue(data, Bundle.CREATOR);
                    Map _result = this.fetchValues(_arg0, _arg1);
                    // The no-exception marker must come before the result so the caller can read
                    // it before the map; an exception thrown by fetchValues is not caught here.
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_filterNames: {
                    String[] _arg0;
                    // createStringArray reads a length and then that many strings; a negative
                    // length yields null, which filterNames then receives.
                    _arg0 = data.createStringArray();
                    String[] _result = this.filterNames(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_resolveNames: {
                    String[] _arg0;
                    _arg0 = data.createStringArray();
                    String[] _result = this.resolveNames(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getNamesAt: {
                    int _arg0;
                    // The index is read as a plain int, so any value, negatives included, reaches
                    // getNamesAt unchecked.
                    _arg0 = data.readInt();
                    String[] _result = this.getNamesAt(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getNamesForId: {
                    int _arg0;
                    _arg0 = data.readInt();
                    String[] _result = this.getNamesForId(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_lookupNames: {
                    String[] _arg0;
                    _arg0 = data.createStringArray();
                    String[] _result = this.lookupNames(_arg0);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
            }
            // Codes that match no case above go to Binder's default handling, which returns false
            // for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

    }

}
