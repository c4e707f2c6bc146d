/*
 * Android service connection that stores a broker on its client while the service is bound. On
 * connect it uses the in-process IRemoteService from queryLocalInterface when there is one, or
 * else wraps the binder in a ServiceProxy, all under the client's broker lock. It then reports
 * success to onServiceBound with its connection id, and it reports a null binder as failure 16.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final ServiceClient client;
    public final int connectionId;

    public GmsServiceConnection(ServiceClient serviceClient, int connectionId) {
        this.client = serviceClient;
        this.connectionId = connectionId;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder == null) {
            ServiceClient.onBindingFailed(this.client, 16);
            return;
        }
        synchronized (ServiceClient.getServiceBrokerLock(this.client)) {
            ServiceClient serviceClient = this.client;
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            ServiceClient.setServiceBroker(serviceClient, queryLocalInterface != null && queryLocalInterface instanceof IRemoteService
                    ? (IRemoteService) queryLocalInterface : new ServiceProxy(iBinder));
        }
        // Called after the lock is released, so the client's callback doesn't run while holding
        // the broker lock.
        this.client.onServiceBound(0, null, this.connectionId);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (ServiceClient.getServiceBrokerLock(this.client)) {
            ServiceClient.setServiceBroker(this.client, null);
        }
        Handler handler = this.client.handler;
        // The disconnect is posted to the client's handler with the connection id rather than
        // handled inline, so it runs on that handler's thread.
        handler.sendMessage(handler.obtainMessage(6, this.connectionId, 1));
    }
}
