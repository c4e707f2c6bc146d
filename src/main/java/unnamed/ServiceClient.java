package unnamed;

import android.os.Bundle;
import android.os.Handler;

/**
 * A client bound to a play-services service. What its connection reports reaches the client's
 * handler as messages: a failed bind (4, its code in arg1), a bound service (7, the connection id
 * in arg1, the status in arg2, the bundle as obj) and a lost service (6, the connection id in
 * arg1).
 */
public abstract class ServiceClient {
    static final int MSG_BINDING_FAILED = 4;
    static final int MSG_SERVICE_BOUND = 7;

    public final Handler handler;
    // The connection sets and clears the broker under this lock.
    private final Object serviceBrokerLock = new Object();
    protected IRemoteService serviceBroker;

    protected ServiceClient(Handler handler) {
        this.handler = handler;
    }

    static void onBindingFailed(ServiceClient serviceClient, int code) {
        Handler handler = serviceClient.handler;
        handler.sendMessage(handler.obtainMessage(MSG_BINDING_FAILED, code, 0));
    }

    static Object getServiceBrokerLock(ServiceClient serviceClient) {
        return serviceClient.serviceBrokerLock;
    }

    static void setServiceBroker(ServiceClient serviceClient, IRemoteService serviceBroker) {
        serviceClient.serviceBroker = serviceBroker;
    }

    public final void onServiceBound(int statusCode, Bundle bundle, int connectionId) {
        handler.sendMessage(handler.obtainMessage(MSG_SERVICE_BOUND, connectionId, statusCode, bundle));
    }
}
