package com.zalrenex.maas360.android.pim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import com.zalrenex.maas360.android.pim.StartRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import unnamed.FileLogger;

/**
 * J37: the app's start schedules its stats logging; each LOG_STATS alarm writes a stats line to the SDK's stats log
 * and schedules the next one, half an hour on (two minutes when logging verbosely).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsLoggerReceiverTest {

    /**
     * Takes the stats logging alarm off the schedule, as the platform does when it goes off.
     */
    public static ShadowAlarmManager.ScheduledAlarm statsAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.zalrenex.maas360.android.pim.service.LOG_STATS".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.cancel(alarm.operation);
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void eachStatsAlarmWritesAStatsLineAndSchedulesTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.installAgent(app);
        // The agent's activation sets the log level, at which the SDK's log files start.
        for (int i = 0; i < 100 && !FileLogger.fileLoggingStarted; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm stats = statsAlarm(alarms);
        assertNotNull("the start schedules no stats logging", stats);

        long before = ShadowSystem.currentTimeMillis();
        new StatsLoggerReceiver().onReceive(app, shadowOf(stats.operation).getSavedIntent());
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            next = statsAlarm(alarms);
        }
        assertNotNull("no next stats logging", next);
        assertTrue(next.getTriggerAtMs() - before >= 30 * 60 * 1000L);

        while (!FileLogger.statsWriter.lock.isLocked()) {
            Thread.sleep(10);
        }
        FileLogger.flushFileWriters();
        List<String> lines = Files.readAllLines(new File(app.getFilesDir().getParentFile(),
                "logs/MaaS360SDK_data_logs.log").toPath(), StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith(" (D)] "));
        assertEquals(8, lines.get(0).split("\t").length);
    }
}
