/*
 * Binder stub for the descriptor passed to the base constructor. Code 1 writes the subclass's
 * getCertData result as a strong interface, code 2 writes getCertHash as an int, and any other
 * code returns false so it goes unhandled.
 */
package unnamed;

import android.os.Parcel;

public abstract class CertDataStub extends Binder2 implements CertInterface {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            CertDataWrapper certData = getCertData();
            reply.writeNoException();
            ParcelHelper.writeStrongInterface(reply, certData);
        } else if (code != 2) {
            return false;
        } else {
            int certHash = getCertHash();
            reply.writeNoException();
            reply.writeInt(certHash);
        }
        return true;
    }
}
