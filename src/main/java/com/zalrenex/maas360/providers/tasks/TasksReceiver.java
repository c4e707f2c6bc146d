/*
 * Runs task alarm work off the main thread for the SCHEDULE_ALARM and BOOT_COMPLETED broadcasts.
 * Each broadcast takes a partial wake lock and calls goAsync, then hands the work to a thread pool
 * whose task always finishes the pending result and releases the lock. SCHEDULE_ALARM asks the
 * content resolver to schedule alarms through one URI, while BOOT_COMPLETED clears the stored
 * alarms through another.
 */
package com.zalrenex.maas360.providers.tasks;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BaseReceiver;
import unnamed.FileLogger;
import unnamed.TasksAlarmUris;

public class TasksReceiver extends BaseReceiver {
    /**
     * Created lazily on the first broadcast that has an action, then reused for later broadcasts
     * on the same instance.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * A cached pool creates threads as needed, so overlapping broadcasts run in parallel rather
     * than queueing.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void handleReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Returning here comes before the lock is acquired, so there is nothing to release on
            // this path.
            if (action == null) {
                FileLogger.logWarning("TasksReceiver", "No action found in tasks receiver");
                return;
            }

            if (wakeLock == null) {
                PowerManager pwrMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pwrMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MaaS360PIM:"
                        + "TasksReceiver_Provider");
                // Reference counting pairs each acquire with the release in the worker's finally
                // block, for example two overlapping broadcasts raise the count to 2 and the
                // device stays awake until both have released.
                wakeLock.setReferenceCounted(true);
            }
            FileLogger.logDebug("TasksReceiver", "acquire awake lock: PARTIAL_WAKE_LOCK");
            wakeLock.acquire();
            final ContentResolver resolver = context.getContentResolver();
            // goAsync keeps the broadcast open after handleReceive returns, until
            // pendingResult.finish() runs on the worker thread.
            final BroadcastReceiver.PendingResult pendingResult = goAsync();
            executor.submit(new Runnable() {
                    @Override
                    public void run() {
                            try {
                            // A non-null action other than these two does no work, but still takes
                            // and releases the lock.
                            if ("com.zalrenex.maas360.providers.tasks.SCHEDULE_ALARM".equals(action)) {
                                    resolver.update(TasksAlarmUris.scheduleAlarmUri, null, null, null);
                            } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                                    clearAlarms(resolver);
                            }
                            } finally {
                            // Because this sits in finally, the broadcast is finished and the lock
                            // released even if a resolver update throws.
                            pendingResult.finish();
                            FileLogger.logDebug("TasksReceiver", "release awake lock: PARTIAL_WAKE_LOCK");
                            wakeLock.release();
                            }
                    }
            });
    }

    private void clearAlarms(ContentResolver resolver) {
            // Remove all the scheduled alarms from the database.
            FileLogger.logDebug("TasksReceiver", "Removing scheduled alarms");
            // All the update arguments are null, so what gets removed is decided entirely by the
            // provider that handles removeAlarmsUri.
            resolver.update(TasksAlarmUris.removeAlarmsUri, null/* NA */, null/* NA */, null/* NA */);
    }


}
