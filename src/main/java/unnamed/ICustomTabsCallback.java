/*
 * Declares a Binder callback interface for custom-tab events, plus a Stub that unpacks incoming
 * transactions into calls on those methods. A remote caller writes the interface token, then the
 * arguments in a fixed order, with an int flag before each parcelable saying whether it is
 * present. onTransact reads them back in the same order, calls the matching method and writes a
 * no-exception reply. Subclasses of Stub supply the five callback methods.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public
interface ICustomTabsCallback extends IInterface {

    void extraCallback(final String n, final Bundle b);

    void onNavigationEvent(final int n, final Bundle b);

    void onPostMessage(final String s, final Bundle b);

    void onMessageChannelReady(final Bundle b);

    /**
     * Receives an int, a Uri that may be null, a boolean and a Bundle that may be null, read in
     * that order from the parcel.
     */
    void onRelationshipValidationResult(final int n, final Uri uri, final boolean b, final Bundle bundle);

    public abstract static class Stub extends Binder implements ICustomTabsCallback
    {
        /**
         * Registers this object under the descriptor string so that local callers can get the
         * interface back from the binder.
         */
        public Stub() {
            super();
            this.attachInterface((IInterface)this, "android.support.customtabs.ICustomTabsCallback");
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        /**
         * Dispatches by transaction code; codes without a case here, 1 among them, go to Binder's
         * default handling.
         */
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            // Shared by every case for the optional Bundle; it stays null unless the presence flag
            // read just before it is nonzero.
            Bundle createFromParcel = null;
            switch (n) {
                case 1598968902: {
                    // Answers the descriptor query without enforcing the token, by writing the
                    // descriptor into the reply.
                    parcel2.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                }
                case 2: {
                    // enforceInterface rejects a parcel whose interface token does not match this
                    // descriptor before any argument is read.
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final int int1 = parcel.readInt();
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    this.onNavigationEvent(int1, createFromParcel);
                    parcel2.writeNoException();
                    return true;
                }
                case 3: {
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final String string = parcel.readString();
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    this.extraCallback(string, createFromParcel);
                    parcel2.writeNoException();
                    return true;
                }
                case 4: {
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    this.onMessageChannelReady(createFromParcel);
                    parcel2.writeNoException();
                    return true;
                }
                case 5: {
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final String string2 = parcel.readString();
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    this.onPostMessage(string2, createFromParcel);
                    parcel2.writeNoException();
                    return true;
                }
                case 6: {
                    parcel.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    final int int2 = parcel.readInt();
                    Uri createFromParcel2;
                    if (parcel.readInt() != 0) {
                        createFromParcel2 = Uri.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        createFromParcel2 = null;
                    }
                    // The boolean arrives as an int; any nonzero value means true, so 1 and 7 both
                    // read as true.
                    final boolean b = parcel.readInt() != 0;
                    // The read order here must match the writer exactly: int, Uri flag and Uri,
                    // boolean, then Bundle flag and Bundle. Reading out of order would misparse
                    // every later field.
                    if (parcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(parcel);
                    }
                    this.onRelationshipValidationResult(int2, createFromParcel2, b, createFromParcel);
                    parcel2.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
            }
        }
    }
}
