/*
 * Runs notification services on JobScheduler jobs instead of as Android foreground services.
 * scheduleService posts scheduleJob to the main thread. scheduleJob records the service class for
 * the job id and then does one of three things: it adds the intent to the queue of a job that has
 * not started yet, hands it to an instance that is already running, or schedules a new job with a
 * one-intent queue. When the system starts the job, startJob creates the service, replays the
 * queued intents and drops the queue. stopJob cancels the service's notification and destroys it.
 * The wrapper lifecycle callbacks only log errors, because this executor does not drive services
 * through wrappers.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalrenex.maas360.android.foregroundservice.system.ExpeditedJobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForegroundServiceScheduler extends ForegroundServiceExecutor {
    public static final String TAG = "Wz";
    public final JobScheduler jobScheduler;
    public final Handler mainHandler;
    public final NotificationManager notificationManager;
    /**
     * Intents waiting for a job to start, keyed by job id; a list is present only between a
     * successful schedule and startJob or cancelJob.
     */
    public final Map<Integer, List<Intent>> pendingIntents;
    /**
     * Service class for each job id, filled by scheduleJob and never removed by this class, so
     * stopJob can still resolve a class after startJob has run.
     */
    public final Map<Integer, Class<? extends BaseNotificationService>> serviceClasses;

    public ForegroundServiceScheduler(Context context) {
        super(context);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingIntents = new HashMap();
        this.serviceClasses = new HashMap();
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public boolean startJob(final ExpeditedJobService expeditedJobService, final JobParameters jobParameters) {
        final Class clazz = this.serviceClasses.get(jobParameters.getJobId());
        if (clazz != null) {
            // The instance is created under the job id, and getRunningService later finds it by
            // class.
            final BaseNotificationService service = this.createService(null, (Class<? extends BaseNotificationService>) clazz, jobParameters.getJobId());
            if (service != null) {
                final List<Intent> list = this.pendingIntents.get(jobParameters.getJobId());
                if (list != null) {
                    final Iterator<Intent> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        // Each queued intent is replayed in arrival order with flags 0 and a fresh
                        // start id from nextSequence.
                        service.onStartCommand(iterator.next(), 0, service.nextSequence());
                    }
                } else {
                    FileLogger.logError(ForegroundServiceScheduler.TAG, "Scheduled intents were null for service class " + clazz.getSimpleName());
                }
                // Dropping the queue means a later scheduleJob for this id finds the running
                // service and calls it directly instead of queueing.
                this.pendingIntents.remove(jobParameters.getJobId());
                // Returning true keeps the job running until jobFinished is called.
                return true;
            }
            FileLogger.logError(ForegroundServiceScheduler.TAG, "Foreground service class failed to instantiate: " + clazz.getSimpleName());
        } else {
            FileLogger.logError(ForegroundServiceScheduler.TAG, "Unknown foreground service class for job id: " + jobParameters.getJobId());
        }
        // On any failure the job is finished without a reschedule, and false reports that no work
        // is in progress.
        expeditedJobService.jobFinished(jobParameters, false);
        return false;
    }

    @Override
    public boolean stopJob(final ExpeditedJobService expeditedJobService, final JobParameters jobParameters) {
        final Class clazz = this.serviceClasses.get(jobParameters.getJobId());
        if (clazz != null) {
            final BaseNotificationService service = this.getRunningService((Class<? extends BaseNotificationService>) clazz);
            if (service != null) {
                // The service stores its notification id through setFlags in showNotification, so
                // this cancels the notification it posted.
                this.notificationManager.cancel(service.getFlags());
            }
            this.destroyService(clazz);
        } else {
            FileLogger.logError(ForegroundServiceScheduler.TAG, "Unknown foreground service class for job id: " + jobParameters.getJobId());
        }
        // Returning false asks JobScheduler not to reschedule the stopped job.
        return false;
    }

    @Override
    public void onServiceCreate(final ForegroundServiceWrapper serviceWrapper) {
        FileLogger.logError(ForegroundServiceScheduler.TAG, "Wrong executor for onAndroidServiceCreate, wrapper=" + serviceWrapper.getClass().getSimpleName());
    }

    @Override
    public void onServiceDestroy(final ForegroundServiceWrapper serviceWrapper) {
        FileLogger.logError(ForegroundServiceScheduler.TAG, "Wrong executor for onAndroidServiceDestroy, wrapper=" + serviceWrapper.getClass().getSimpleName());
    }

    @Override
    public int onServiceStartCommand(final ForegroundServiceWrapper serviceWrapper, final Intent intent, final int flags, final int startId) {
        FileLogger.logError(ForegroundServiceScheduler.TAG, "Wrong executor for onAndroidServiceStartCommand, wrapper=" + serviceWrapper.getClass().getSimpleName());
        // START_NOT_STICKY is returned so that a misrouted call does not ask the system to restart
        // anything.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void startForeground(final BaseNotificationService baseNotificationService, final int id, final Notification notification) {
        // Posting to the main looper runs this work on the main thread, in the order the calls
        // were made.
        this.mainHandler.post(() -> this.showNotification(baseNotificationService, id, notification));
    }

    @Override
    public void stopForeground(final BaseNotificationService baseNotificationService, final boolean cancel) {
        this.mainHandler.post(() -> this.cancelNotification(cancel, baseNotificationService));
    }

    @Override
    public void scheduleService(final Class<? extends BaseNotificationService> clazz, final int requestCode, final Intent intent) {
        this.mainHandler.post(() -> this.scheduleJob(requestCode, clazz, intent));
    }

    @Override
    public void unscheduleService(final Class<? extends BaseNotificationService> clazz, final int requestCode, final Intent intent) {
        // Only the request code is used as the job id; the class and intent are ignored, and
        // cancelJob also drops any queued intents.
        this.mainHandler.post(() -> this.cancelJob(requestCode));
    }

    public final void showNotification(final BaseNotificationService baseNotificationService, final int flags, final Notification notification) {
        // Stores the id on the service so stopForeground and stopJob can cancel this same
        // notification later.
        baseNotificationService.setFlags(flags);
        final Notification notification2 = notification;
        // With FLAG_ONGOING_EVENT the user cannot swipe the notification away. notification2
        // is the same object that gets posted.
        notification2.flags |= Notification.FLAG_ONGOING_EVENT;
        this.notificationManager.notify(flags, notification);
    }

    public final void cancelNotification(final boolean cancel, final BaseNotificationService baseNotificationService) {
        // With cancel false the notification stays up, still marked ongoing.
        if (cancel) {
            this.notificationManager.cancel(baseNotificationService.getFlags());
        }
    }

    public final void cancelJob(final int jobId) {
        this.jobScheduler.cancel(jobId);
        // Removing the queue as well means a later scheduleJob for this id starts from scratch
        // instead of appending to a cancelled job.
        this.pendingIntents.remove(jobId);
    }

    public final void scheduleJob(final int jobId, final Class clazz, final Intent intent) {
        // For example, two calls for job id 7 before the job starts give the queue [i1, i2], and
        // startJob replays both; the class is recorded first, and a second class under the same id
        // replaces it.
        this.serviceClasses.put(jobId, clazz);
        final List<Intent> queued = this.pendingIntents.get(jobId);
        if (queued != null) {
            FileLogger.logDebug(ForegroundServiceScheduler.TAG, "Foreground service class already scheduled but not running yet: " + clazz.getSimpleName() + " so adding intent " + intent);
            queued.add(intent);
        } else {
            final BaseNotificationService service = this.getRunningService((Class<? extends BaseNotificationService>)clazz);
            if (service != null) {
                FileLogger.logDebug(ForegroundServiceScheduler.TAG, "Foreground service class already running: " + clazz.getSimpleName() + " so calling onStartCommand with intent " + intent);
                service.onStartCommand(intent, 0, service.nextSequence());
            } else if (this.scheduleExpeditedJob(jobId)) {
                FileLogger.logDebug(ForegroundServiceScheduler.TAG, "Scheduled job id=" + jobId + " for service class=" + clazz.getSimpleName() + " and intent " + intent);
                final ArrayList<Intent> intents = new ArrayList<Intent>();
                intents.add(intent);
                this.pendingIntents.put(jobId, intents);
            } else {
                FileLogger.logError(ForegroundServiceScheduler.TAG, "Failed to schedule job id=" + jobId + " for service class=" + clazz.getSimpleName());
            }
        }
    }

    public final boolean scheduleExpeditedJob(final int jobId) {
        // The job is first tried as expedited; if schedule throws or returns 0 (RESULT_FAILURE),
        // it is retried as an ordinary job with the same id and ExpeditedJobService component.
        final JobInfo expeditedJob = new JobInfo.Builder(jobId, new ComponentName(this.getContext(), (Class)ExpeditedJobService.class)).setExpedited(true).build();
        int schedule = 0;
        try {
            schedule = this.jobScheduler.schedule(expeditedJob);
        }
        catch (Exception ex) {
            FileLogger.logError(ForegroundServiceScheduler.TAG, ex);
        }
        // An exception leaves schedule at 0, so it also leads to the ordinary-job retry.
        if (schedule == 0) {
            FileLogger.logError(ForegroundServiceScheduler.TAG, "Could not schedule jobId " + jobId + " as expedited, trying normal job");
            JobInfo plainJob = new JobInfo.Builder(jobId, new ComponentName(this.getContext(), (Class)ExpeditedJobService.class)).build();
            try {
                schedule = this.jobScheduler.schedule(plainJob);
            }
            catch (Exception ex2) {
                FileLogger.logError(ForegroundServiceScheduler.TAG, ex2);
                schedule = 0;
            }
        }
        int n2;
        // Any result other than RESULT_SUCCESS, or an exception, returns false.
        if (schedule == JobScheduler.RESULT_SUCCESS) {
            n2 = 1;
        } else {
            n2 = 0;
        }
        return n2 != 0;
    }
}
