package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What the service broker calls back with once a service request is handled.
 */
public interface ServiceCallback extends IInterface {

    void onEvent(int id, IBinder binder, Bundle bundle);

    void onResult(int id, Bundle bundle);

    void onConnected(int id, IBinder binder, ConnectionResult result);
}
