/*
 * Listens for task-sync broadcasts while registered and shows them in a TasksActivity. Started and
 * in-progress broadcasts show the activity's progress indicators. A done broadcast hides them,
 * stops the refresh indicator and dismisses the task info. register and unregister both use the
 * activity as the Context, so they must be paired on it.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrenex.maas360.tasks.activity.TasksActivity;

public class TasksSyncReceiver extends BroadcastReceiver {
    public TasksActivity activity;
    public static final String sTAG1 = "Dy0";

    public TasksSyncReceiver(TasksActivity tasksActivity) {
        this.activity = tasksActivity;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalrenex.maas360.exchange.TASKS_SYNC_DONE");
        filter.addAction("com.zalrenex.maas360.exchange.TASKS_SYNC_STARTED");
        filter.addAction("com.zalrenex.maas360.exchange.TASKS_SYNC_IN_PROGRESS");
        // Flag 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not
        // delivered.
        ContextCompat.registerReceiver(this.activity, this, filter, 4);
    }

    public void unregister() {
        // The platform throws IllegalArgumentException if this receiver is not currently
        // registered.
        this.activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched by exact string and any other action is ignored; started and
        // in-progress get the same handling.
        if ("com.zalrenex.maas360.exchange.TASKS_SYNC_DONE".equals(intent.getAction())) {
            FileLogger.logDebug(sTAG1, "Tasks sync done");
            // Both progress bar styles are hidden before the refresh indicator and task info are
            // cleared.
            this.activity.setProgressBarIndeterminateVisibility(false);
            this.activity.setProgressBarVisibility(false);
            this.activity.hideRefreshing();
            this.activity.dismissTaskInfo();
        } else if ("com.zalrenex.maas360.exchange.TASKS_SYNC_STARTED".equals(intent.getAction())) {
            this.activity.setProgressBarVisibility(true);
            this.activity.setProgressBarIndeterminateVisibility(true);
            FileLogger.logDebug(sTAG1, "Tasks sync started");
        } else if ("com.zalrenex.maas360.exchange.TASKS_SYNC_IN_PROGRESS".equals(intent.getAction())) {
            this.activity.setProgressBarVisibility(true);
            this.activity.setProgressBarIndeterminateVisibility(true);
            FileLogger.logDebug(sTAG1, "Tasks sync in progress");
        }
    }
}
