/*
 * Handles the Snooze and Dismiss buttons of a task notification. It reads the task id,
 * notification id and action from the broadcast, cancels the shown notification, and rewrites the
 * task's alarm columns through the tasks content provider, which changes how the notification
 * controller's next query treats the task. A missing id stops the handler before anything is
 * changed.
 */
package com.zalrenex.maas360.tasks.alerts;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import unnamed.BaseReceiver;
import unnamed.FileLogger;
import unnamed.NotificationHelper2;
import unnamed.TasksContract;

/**
 * Broadcast receiver for task notification actions.
 */
public class TasksActionReceiver extends BaseReceiver {

    public static final String TAG = TasksActionReceiver.class.getSimpleName();

    @Override
    public void handleReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("NOTIFICATION_ACTION");

        // -1 is the "extra absent" sentinel, so a broadcast without TASKS_ID, or one carrying -1
        // itself, is rejected before any row is touched.
        long tasksId = intent.getLongExtra("TASKS_ID", -1);
        if (tasksId == -1) {
            FileLogger.logError(TAG, "Could not retrieve task id from broadcast intent");
            return;
        }
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
        if (notificationId == -1) {
            FileLogger.logError(TAG, "Could not retrieve notification id from broadcast intent");
            return;
        }

        FileLogger.logInfo(TAG, "User clicked notification " + action + " action for messageId="
                + tasksId + " notificationId=" + notificationId);

        // The equals calls are made on the literals, so a null action cannot throw and falls to
        // the final branch along with any unknown action.
        if ("DISMISS".equals(action)) {
            cancelNotification(context, notificationId);
            ContentValues values = new ContentValues();
            // State 3 lies outside the 2/1 pair that the controller's query selects, so a
            // dismissed task is left out of later notification passes.
            values.put("alarmState", 3);
            values.put("reminderSet", 0);
            int rows = context.getContentResolver().update(TasksContract.Tasks.CONTENT_URI, values, "_id=?",
                            new String[] { Long.toString(tasksId) });
            FileLogger.logInfo(TAG, "number of rows udpated for dismiss action " + rows);
        } else if ("SNOOZE".equals(action)) {
            cancelNotification(context, notificationId);
            ContentValues values = new ContentValues();
            // 300 s is 300,000 ms, so the alarm moves five minutes past now; state 0 also lies
            // outside the controller's 2/1 selection.
            long snoozeDuration = 300 * DateUtils.SECOND_IN_MILLIS;
            values.put("alarmTime", System.currentTimeMillis() + snoozeDuration);
            values.put("alarmState", 0);
            values.put("reminderSet", 1);
            int rows = context.getContentResolver().update(TasksContract.Tasks.CONTENT_URI, values, "_id=?",
                    new String[] { Long.toString(tasksId) });
            FileLogger.logInfo(TAG, "number of rows udpated for snooze action " + rows);
        } else {
            FileLogger.logError(TAG, "Received unknown action. Doing nothing");
        }
    }

    public final void cancelNotification(Context context, int notificationId) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper2.cancel(nm, "TASKS", notificationId);
    }

}
