/*
 * Logs app statistics repeatedly, driven by broadcasts to itself. scheduleStatsLogging asks
 * IntentHelper for one LOG_STATS broadcast aimed at this receiver. onReceive handles that
 * broadcast by logging stats on a new thread, which then schedules the next broadcast, so each run
 * sets up the one after it. Null intents and other actions are only logged.
 */
package com.zalrenex.maas360.android.pim.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.IntentHelper;
import unnamed.FileLogger;
import unnamed.LogTag;

public class StatsLoggerReceiver extends BroadcastReceiver {
    public static final String TAG = "StatsLoggerReceiver";

    public static final void scheduleStatsLogging(final Context context) {
        FileLogger.logInfo(TAG, "Initiating schedule");
        // Passes 120000 ms (2 minutes) when verbose logging is on, otherwise 1800000 ms (30
        // minutes).
        IntentHelper.scheduleBroadcast(context, FileLogger.isVerboseEnabled() ? 120000L : 1800000L, "com.zalrenex.maas360.android.pim.service.LOG_STATS", StatsLoggerReceiver.class, null);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            FileLogger.logDebug(LogTag.of(this), "Intent null");
        } else if ("com.zalrenex.maas360.android.pim.service.LOG_STATS".equals(intent.getAction())) {
            FileLogger.logDebug(LogTag.of(this), "Logging stats now");
            // The work runs on a thread named StatsLogger, so onReceive returns at once.
            // Rescheduling comes after logAppStats, so if logAppStats throws, no next broadcast is
            // arranged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileLogger.logAppStats(context);
                    StatsLoggerReceiver.scheduleStatsLogging(context);
                }
            }, "StatsLogger").start();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Unsupported action:");
            stringBuilder.append(intent.getAction());
            FileLogger.logDebug(LogTag.of(this), stringBuilder.toString());
        }
    }
}
