/*
 * Manages two JobScheduler jobs that drive ExchangeService. The delayed job (id 0) runs once after
 * a minimum latency and kicks the service. The long running job (id 2) is tracked by two static
 * flags: longJobRequested holds what callers last asked for, and longJobScheduled says whether a
 * job is currently scheduled. On API 31 and later, onStopJob clears longJobScheduled and schedules
 * the job again while it is still requested, so it keeps returning until cancelLongRunningJob
 * clears the request.
 */
package com.zalrenex.maas360.exchange;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import unnamed.FileLogger;

/**
 * Runs JobScheduler jobs for ExchangeService: a delayed job that kicks the service and a
 * long running job that is kept scheduled while it is requested.
 */
public class EmailJobSchedulerService extends JobService {
    public static final String logTag = "EmailJobSchedulerService";

    private static final int DELAYED_JOB_ID = 0;
    private static final int EXPEDITED_JOB_ID = 2;

    /**
     * Set by scheduleLongRunningJob and cleared by cancelLongRunningJob; onStopJob reads it to
     * decide whether to reschedule.
     */
    public static boolean longJobRequested = false;
    /**
     * True only after a successful schedule; cleared on cancel or when the system stops the job.
     */
    public static boolean longJobScheduled = false;

    /**
     * Requests the long running job and schedules it if it isn't scheduled yet
     *
     * @param context the application context
     */
    public static void scheduleLongRunningJob(final Context context) {
        // Recorded before the early return so that a later onStopJob still reschedules.
        longJobRequested = true;

        if (longJobScheduled) return;

        try {
            final JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

            final int result = scheduler.schedule(new JobInfo.Builder(EXPEDITED_JOB_ID,
                            new ComponentName(context, EmailJobSchedulerService.class))
                            .build());

            // The flag is set only on success, so a failed attempt is retried by the next call.
            if (result == JobScheduler.RESULT_SUCCESS) {
                FileLogger.logInfo(logTag, "Scheduled long running ExchangeService job");
                longJobScheduled = true;
            } else {
                FileLogger.logError(logTag, "Failed to schedule long running ExchangeService job");
            }
            return;
        } catch (Exception e) {
            FileLogger.logError(logTag, e);
        }
    }

    public static void cancelLongRunningJob(final Context context) {
        // Cleared first so onStopJob will not reschedule the job that is being cancelled.
        longJobRequested = false;

        if (!longJobScheduled) return;

        try {
            final JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

            scheduler.cancel(EXPEDITED_JOB_ID);

            FileLogger.logInfo(logTag, "Cancelled long running ExchangeService job");
            longJobScheduled = false;
        } catch (Exception e) {
            FileLogger.logError(logTag, e);
        }
    }

    /**
     * Schedules a delayed job that kicks ExchangeService. A delay that isn't positive
     * cancels the delayed job instead.
     *
     * @param context the application context
     * @param millisFromNow how far in the future the job should run
     * @return whether scheduling or cancelling succeeded
     */
    public static boolean scheduleDelayedJob(final Context context, final long millisFromNow) {
        try {
            FileLogger.logDebug(logTag, "schedule millis=" + millisFromNow);

            final JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

            // For example, 30000 schedules the job at least 30 s ahead, replacing any pending job
            // with the same id, while 0 or -1 cancels it.
            if (millisFromNow > 0L) {
                scheduler.schedule(new JobInfo.Builder(DELAYED_JOB_ID,
                        new ComponentName(context, EmailJobSchedulerService.class))
                        .setMinimumLatency(millisFromNow)
                        .build());
            } else {
                scheduler.cancel(DELAYED_JOB_ID);
            }
            return true;
        } catch (Exception e) {
            FileLogger.logError(logTag, e, "Exception trying to create a JobScheduler job");
        }
        return false;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final int jobId = params.getJobId();

        FileLogger.logDebug(logTag, "onStartJob id=" + jobId);

        switch (jobId) {
            // The kick is the whole job, so it is finished at once and false reports no work in
            // progress.
            case DELAYED_JOB_ID:
                ExchangeService.kick("JobScheduler");
                jobFinished(params, false /* needsRescheduling */);
                return false;
            case EXPEDITED_JOB_ID:
                FileLogger.logInfo(logTag, "Starting long running job for ExchangeService");
                // Returning true keeps the job running until the system stops it; below API 31 it
                // is finished at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return true;
                } else {
                    FileLogger.logInfo(logTag, "Long running job for ExchangeService" +
                            " started on wrong platform version, stopping");
                    jobFinished(params, false /* needsRescheduling */);
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        FileLogger.logDebug(logTag, "onStopJob id=" + params.getJobId());

        // getStopReason needs API 31, which this check also ensures.
        if (params.getJobId() == EXPEDITED_JOB_ID && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            FileLogger.logInfo(logTag, "Stopped long running job for ExchangeService" +
                    " for reason=" + params.getStopReason());
            longJobScheduled = false;
            if (longJobRequested) {
                scheduleLongRunningJob(this);
            }
        }

        // False asks the system not to reschedule; rescheduling is done by hand above.
        return false;
    }
}
