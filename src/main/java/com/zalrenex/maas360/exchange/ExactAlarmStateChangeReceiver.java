/*
 * Passes the system broadcast about a change in the exact alarm permission on to ExchangeService;
 * other actions are only logged.
 */
package com.zalrenex.maas360.exchange;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FileLogger;

public class ExactAlarmStateChangeReceiver extends BroadcastReceiver {
    public static final String logTag = "ExactAlarmStateChangeReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        FileLogger.logInfo(logTag, "Exact alarms enabled." + " intent: " + intent.getAction());
        if (AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(intent.getAction())) {
            ExchangeService.onExactAlarmPermissionChanged();
        }
    }
}
