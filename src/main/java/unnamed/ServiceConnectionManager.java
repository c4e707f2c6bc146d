package unnamed;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a client's binding to a remote service while its calls are pending: each pending call
 * counts and keeps its task source, each answered call releases it, and ServiceUnbinder ends the
 * binding once no call is pending.
 */
public final class ServiceConnectionManager {
    public final Context context;
    public final UpdateClientLogger logger;
    public final Object lock = new Object();
    public final AtomicInteger pendingCallCount = new AtomicInteger();
    public final Set<TaskCompletionSource> taskSources = new HashSet<TaskCompletionSource>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public IInterface service;
    public ServiceConnection serviceConnection;
    public boolean bound;

    public ServiceConnectionManager(Context context, UpdateClientLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * An answered call lets go of the binding.
     */
    public final void release(TaskCompletionSource source) {
        synchronized (lock) {
            taskSources.remove(source);
        }
        handler.post(new ServiceUnbinder(this));
    }

    public static Object getLock(ServiceConnectionManager manager) {
        return manager.lock;
    }

    public static AtomicInteger getPendingCallCount(ServiceConnectionManager manager) {
        return manager.pendingCallCount;
    }

    public static IInterface getService(ServiceConnectionManager manager) {
        return manager.service;
    }

    public static void setService(ServiceConnectionManager manager, IInterface service) {
        manager.service = service;
    }

    public static UpdateClientLogger getLogger(ServiceConnectionManager manager) {
        return manager.logger;
    }

    public static Context getContext(ServiceConnectionManager manager) {
        return manager.context;
    }

    public static ServiceConnection getServiceConnection(ServiceConnectionManager manager) {
        return manager.serviceConnection;
    }

    public static void setServiceConnection(ServiceConnectionManager manager, ServiceConnection connection) {
        manager.serviceConnection = connection;
    }

    public static void setBound(ServiceConnectionManager manager, boolean bound) {
        manager.bound = bound;
    }

    /**
     * With the binding ended, the calls still waiting on the service fail.
     */
    public static void onUnbound(ServiceConnectionManager manager) {
        synchronized (manager.lock) {
            for (TaskCompletionSource source : manager.taskSources) {
                source.trySetException(new RemoteException("Unbound from the service"));
            }
            manager.taskSources.clear();
        }
    }
}
