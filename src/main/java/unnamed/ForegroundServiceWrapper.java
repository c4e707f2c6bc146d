package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Android service that hosts a notification service where the app runs it as a service
 * (below SDK 31): its lifecycle goes to the ExpeditedJobScheduler.
 */
public abstract class ForegroundServiceWrapper extends Service {

    /**
     * The notification service this wrapper hosts.
     */
    public abstract Class<? extends BaseNotificationService> getServiceClass();

    @Override
    public void onCreate() {
        super.onCreate();
        ExpeditedJobScheduler.getInstance(this).onServiceCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return ExpeditedJobScheduler.getInstance(this).onServiceStartCommand(this, intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ExpeditedJobScheduler.getInstance(this).onServiceDestroy(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
