/*
 * Binder proxy bound to the zero-party U2F service interface descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class U2fZeroPartyServiceProxy extends RemoteServiceProxy implements IInterface {
    public U2fZeroPartyServiceProxy(IBinder instance) {
        super(instance, "com.google.android.gms.fido.u2f.internal.zeroparty.IU2fZeroPartyService");
    }
}
