package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's bound and started services: the service lifecycle reaches the subclass
 * through the onService* hooks, each step logged.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FileLogger.logDebug(LogTag.of(this), "onCreate");
        onServiceCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        FileLogger.logDebug(LogTag.of(this), "onBind");
        return onServiceBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.logDebug(LogTag.of(this), "onStartCommand");
        return onServiceStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        FileLogger.logDebug(LogTag.of(this), "onDestroy");
        onServiceDestroy();
        super.onDestroy();
    }

    public void onServiceCreate() {
    }

    /**
     * @return the binder for the intent, or null when the service can't be bound with it
     */
    public IBinder onServiceBind(Intent intent) {
        return null;
    }

    public int onServiceStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void onServiceDestroy() {
    }
}
