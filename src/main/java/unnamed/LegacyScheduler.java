/*
 * Runs notification services through ForegroundServiceWrapper, the Android service hosting each
 * one. scheduleService starts the wrapper as a foreground service; the wrapper's create,
 * start-command and destroy callbacks create the service of its class, forward commands to it and
 * destroy it. The map of live wrappers, keyed by service class, lets a service reach its wrapper
 * to enter or leave the foreground. Job scheduler callbacks are refused here.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.zalrenex.maas360.android.foregroundservice.system.ExpeditedJobService;

import java.util.HashMap;
import java.util.Map;

/**
 * Below SDK 31 a notification service runs inside its wrapper, an Android foreground service:
 * starting it starts the wrapper, and the wrapper's lifecycle drives the service.
 */
public class LegacyScheduler extends ForegroundServiceExecutor {
    public static final String TAG = "LegacyScheduler";
    /**
     * Every access synchronizes on the map itself; an entry lives from onServiceCreate to
     * onServiceDestroy.
     */
    public final Map<Class<? extends BaseNotificationService>, ForegroundServiceWrapper> wrappers = new HashMap<>();

    public LegacyScheduler(Context context) {
        super(context);
    }

    @Override
    public boolean startJob(ExpeditedJobService jobService, JobParameters jobParameters) {
        // The job is finished at once with no reschedule, and returning false tells the job
        // scheduler no work continues.
        FileLogger.logError(TAG, "Wrong executor for job id " + jobParameters.getJobId());
        jobService.jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean stopJob(ExpeditedJobService jobService, JobParameters jobParameters) {
        FileLogger.logError(TAG, "Wrong executor for job id " + jobParameters.getJobId());
        // Returning false asks the job scheduler not to reschedule the job.
        return false;
    }

    @Override
    public void onServiceCreate(ForegroundServiceWrapper wrapper) {
        synchronized (wrappers) {
            // Registered before createService, so the new service can already find its wrapper if
            // it calls startForeground while it is being created.
            wrappers.put(wrapper.getServiceClass(), wrapper);
        }
        createService(wrapper, wrapper.getServiceClass(), 0);
    }

    @Override
    public void onServiceDestroy(ForegroundServiceWrapper wrapper) {
        // The service is destroyed before its wrapper is removed, so it can still reach the
        // wrapper, for example to leave the foreground, while it shuts down.
        destroyService(wrapper.getServiceClass());
        synchronized (wrappers) {
            wrappers.remove(wrapper.getServiceClass());
        }
    }

    @Override
    public int onServiceStartCommand(ForegroundServiceWrapper wrapper, Intent intent, int flags, int startId) {
        BaseNotificationService service = getRunningService(wrapper.getServiceClass());
        // With no running service for the class, START_NOT_STICKY tells Android not to recreate
        // the wrapper after killing it.
        return service == null ? Service.START_NOT_STICKY : service.onStartCommand(intent, flags, startId);
    }

    @Override
    public void startForeground(BaseNotificationService service, int id, Notification notification) {
        ForegroundServiceWrapper wrapper;
        synchronized (wrappers) {
            wrapper = wrappers.get(service.getClass());
        }
        // A service without a live wrapper is not put in the foreground; the error is only logged.
        if (wrapper == null) {
            FileLogger.logError(TAG, "No running wrapper for " + service.getClass().getSimpleName());
            return;
        }
        // The notification id is recorded on the service before the wrapper shows the
        // notification.
        service.setFlags(id);
        wrapper.startForeground(id, notification);
    }

    @Override
    public void stopForeground(BaseNotificationService service, boolean cancel) {
        ForegroundServiceWrapper wrapper;
        synchronized (wrappers) {
            wrapper = wrappers.get(service.getClass());
        }
        if (wrapper != null) {
            wrapper.stopForeground(cancel);
        }
    }

    @Override
    public void scheduleService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent) {
        // A service started this way must call startForeground soon after it starts; here that
        // happens when the hosted service calls startForeground.
        ContextCompat.startForegroundService(getContext(), intent);
    }

    @Override
    public void unscheduleService(Class<? extends BaseNotificationService> serviceClass, int requestCode, Intent intent) {
        getContext().stopService(intent);
    }
}
