/*
 * Forwards job start and stop callbacks to the shared ExpeditedJobScheduler, passing itself and
 * the job parameters. Null parameters are logged and answered with false.
 */
package com.zalrenex.maas360.android.foregroundservice.system;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.ExpeditedJobScheduler;
import unnamed.FileLogger;

public class ExpeditedJobService extends JobService {
    public static final String TAG = "ExpeditedJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        if(params != null) {
            FileLogger.logDebug(TAG,"onStartJob jobId="+params.getJobId());
            // The scheduler's answer is returned as is; under JobService rules, true means the
            // work goes on until jobFinished is called.
            return ExpeditedJobScheduler.getInstance(getApplicationContext()).startJob(this, params);
        } else {
            FileLogger.logError(TAG,"params were null in onStartJob");
        }
        // False tells the system no work is pending for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(params != null) {
            FileLogger.logDebug(TAG,"onStopJob jobId="+params.getJobId());
            // Under JobService rules, returning true asks the system to reschedule the stopped
            // job.
            return ExpeditedJobScheduler.getInstance(getApplicationContext()).stopJob(this, params);
        } else {
            FileLogger.logError(TAG,"params were null in onStopJob");
        }
        return false;
    }
}
