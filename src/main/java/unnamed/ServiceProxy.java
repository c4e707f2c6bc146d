package unnamed;

import android.os.IBinder;

/**
 * Reaches the service broker of another process over its binder.
 */
public final class ServiceProxy extends RemoteServiceProxy implements IRemoteService {

    public ServiceProxy(IBinder binder) {
        // The descriptor must equal the remote broker's interface name.
        super(binder, "com.google.android.gms.common.internal.IGmsServiceBroker");
    }
}
