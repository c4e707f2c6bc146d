/*
 * Routes job, service-lifecycle and foreground-notification calls to one
 * ForegroundServiceExecutor, chosen once in the constructor: ForegroundServiceScheduler on API
 * level 31 and above, LegacyScheduler below. A process-wide instance is created lazily by
 * getInstance under LOCK, from the application context. Every other public method except
 * isAtLeastSdk31 just forwards to the delegate. This class therefore holds no version-specific
 * logic of its own.
 */
package unnamed;

import android.app.Notification;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.android.foregroundservice.system.ExpeditedJobService;

public class ExpeditedJobScheduler {
    public static final Object LOCK = new Object();
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile ExpeditedJobScheduler instance;

    public ForegroundServiceExecutor delegate;

    public boolean startJob(ExpeditedJobService jobService, JobParameters jobParameters) {
        return this.delegate.startJob(jobService, jobParameters);
    }

    public boolean stopJob(ExpeditedJobService jobService, JobParameters jobParameters) {
        return this.delegate.stopJob(jobService, jobParameters);
    }

    /**
     * The unlocked null test avoids taking LOCK once the instance exists. The second test inside
     * LOCK stops two racing threads from each building one. Using getApplicationContext keeps a
     * short-lived caller context, such as an Activity, from being held by the singleton.
     */
    public static ExpeditedJobScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ExpeditedJobScheduler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ExpeditedJobScheduler(Context context) {
        if (this.isAtLeastSdk31()) {
            this.delegate = new ForegroundServiceScheduler(context);
        } else {
            this.delegate = new LegacyScheduler(context);
        }

    }

    public void onServiceCreate(ForegroundServiceWrapper foregroundService) {
        this.delegate.onServiceCreate(foregroundService);
    }

    public void onServiceDestroy(ForegroundServiceWrapper foregroundService) {
        this.delegate.onServiceDestroy(foregroundService);
    }

    public int onServiceStartCommand(ForegroundServiceWrapper foregroundService, Intent intent, int flags, int startId) {
        return this.delegate.onServiceStartCommand(foregroundService, intent, flags, startId);
    }

    /**
     * showForeground and hideForeground map to the delegate's startForeground and stopForeground.
     */
    public void showForeground(BaseNotificationService baseNotificationService, int id, Notification notification) {
        this.delegate.startForeground(baseNotificationService, id, notification);
    }

    public void hideForeground(BaseNotificationService baseNotificationService, boolean cancel) {
        this.delegate.stopForeground(baseNotificationService, cancel);
    }

    /**
     * API level 31 is Android 12; this check is made only once, when the delegate is chosen.
     */
    public final boolean isAtLeastSdk31() {
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt >= 31;
    }

    public void startService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent) {
        this.delegate.scheduleService(serviceClass, requestCode, intent);
    }

    public void stopService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent) {
        this.delegate.unscheduleService(serviceClass, requestCode, intent);
    }

}
