/*
 * Re-runs the task notification pass when the task reminder action, boot completion, a provider
 * change or a locale change arrives; any other action is only logged.
 */
package com.zalrenex.maas360.tasks.alerts;

import android.content.Context;
import android.content.Intent;

import unnamed.BackgroundExecutor;
import unnamed.BaseReceiver;
import unnamed.FileLogger;

public class TasksAlertReceiver extends BaseReceiver {

    public static final String TAG = TasksAlertReceiver.class.getSimpleName();

    @Override
    public void handleReceive(final Context context, final Intent intent) {
        FileLogger.logDebug(TAG, "onReceive: a=" + intent.getAction() + " "
                + intent.toString());
        if ("com.zalrenex.maas360.tasks.intent.action.EVENT_REMINDER".equals(intent.getAction())
                || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())
                || Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // The pass is handed to BackgroundExecutor instead of running inside handleReceive;
            // false marks it as no lock-state change, so the account's tasks channel is used.
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                
                @Override
                public void run() {
                    TasksNotificationController.getInstance(context).showNotifications(false);
                }
            }); 
        }
    }
}
