/*
 * Base for the ways notification services run in the foreground. Subclasses decide how job and
 * Android service callbacks start, stop, schedule and foreground them. This class builds the
 * service objects and keeps one running instance per service class. createService,
 * getRunningService and destroyService share the map under the executor's lock. A second create
 * for the same class replaces the map entry, and the earlier instance gets no onDestroy from here.
 */
package unnamed;

import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.foregroundservice.system.ExpeditedJobService;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app's notification services in the foreground, in jobs or in Android services; it
 * keeps the ones running, one per class.
 */
public abstract class ForegroundServiceExecutor {
    public static final String TAG = "ForegroundServiceExecutor";
    public final Context context;
    /**
     * Keyed by service class, so it holds at most one instance per class. It is touched only
     * inside the synchronized methods below.
     */
    public final Map<Class<? extends BaseNotificationService>, BaseNotificationService> runningServices =
            new HashMap<>();

    public ForegroundServiceExecutor(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Makes the service (through its Context constructor, with the hosting wrapper as context when
     * there is one), keeps it as running and creates it.
     *
     * @return the service, or null when it cannot be made
     */
    public final synchronized BaseNotificationService createService(ForegroundServiceWrapper wrapper,
            Class<? extends BaseNotificationService> serviceClass, int requestCode) {
        BaseNotificationService service;
        try {
            // The service class needs a public constructor taking a Context. When it is missing or
            // throws, the error is logged and null is returned. When there is a hosting wrapper,
            // the service gets the wrapper as its context rather than the executor's.
            service = serviceClass.getConstructor(Context.class).newInstance(wrapper != null ? wrapper : context);
        } catch (ReflectiveOperationException e) {
            FileLogger.logError(TAG, e);
            return null;
        }
        // The request code is set and the service registered before onCreate, so code run inside
        // onCreate can already find it through getRunningService.
        service.setRequestCode(requestCode);
        runningServices.put(serviceClass, service);
        service.onCreate();
        return service;
    }

    public final synchronized BaseNotificationService getRunningService(Class<? extends BaseNotificationService> serviceClass) {
        return runningServices.get(serviceClass);
    }

    public final synchronized void destroyService(Class<? extends BaseNotificationService> serviceClass) {
        // Because the entry is removed first, a second destroy of the same class finds nothing and
        // calls no onDestroy again.
        BaseNotificationService service = runningServices.remove(serviceClass);
        if (service != null) {
            service.onDestroy();
        }
    }

    public abstract boolean startJob(ExpeditedJobService jobService, JobParameters jobParameters);

    public abstract boolean stopJob(ExpeditedJobService jobService, JobParameters jobParameters);

    /**
     * ForegroundServiceWrapper forwards its onCreate, onStartCommand and onDestroy to these three,
     * through ExpeditedJobScheduler.getInstance.
     */
    public abstract void onServiceCreate(ForegroundServiceWrapper wrapper);

    public abstract void onServiceDestroy(ForegroundServiceWrapper wrapper);

    public abstract int onServiceStartCommand(ForegroundServiceWrapper wrapper, Intent intent, int flags, int startId);

    public abstract void startForeground(BaseNotificationService service, int id, Notification notification);

    public abstract void stopForeground(BaseNotificationService service, boolean cancel);

    public abstract void scheduleService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent);

    public abstract void unscheduleService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent);
}
