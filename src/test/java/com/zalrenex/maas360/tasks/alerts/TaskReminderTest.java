/*
 * Checks task reminders from the provider's side. Inserting a task with reminderSet makes the
 * provider either fire a due reminder or set a system alarm for a later one, and the alarmState
 * column shows which has happened. Receivers registered in setUp handle the broadcasts. Because
 * part of the work runs on the provider's own thread, the tests poll by idling the main looper and
 * sleeping briefly. The first test follows a due reminder through its broadcast, notification and
 * snooze, and the second sends the scheduled alarm itself.
 */
package com.zalrenex.maas360.tasks.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import com.zalrenex.maas360.tasks.activity.TasksActivityTest;

import unnamed.ManifestReceivers;
import unnamed.ReadyApp;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class TaskReminderTest {

    @Before
    public void setUp() throws Exception {
        TasksDatabaseHelper.INSTANCE = null;
        // The manifest's receivers are registered on this test's application so the reminder
        // broadcasts reach them.
        ManifestReceivers.register(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads one task's alarmState; the task row must exist, or getInt fails on the empty cursor.
     */
    private static int alarmState(Context context, Uri task) {
        Cursor c = context.getContentResolver().query(task, new String[] {"alarmState"}, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Lets the broadcasts and the provider's scheduling thread run until the reminder's state is
     * the expected one.
     */
    private static void runUntilState(Context context, Uri task, int state) throws InterruptedException {
        // Up to 100 rounds of 100 ms main-looper time and 20 ms real sleep. The final idle runs
        // what is left, and the assert fails if the state never came.
        for (int i = 0; i < 100 && alarmState(context, task) != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(state, alarmState(context, task));
    }

    @Test
    public void aDueReminderIsAnnouncedAndItsSnoozeSchedulesItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues task = new ContentValues();
        task.put("accountId", TasksActivityTest.saveAccount(app));
        task.put("subject", "Call the plumber");
        task.put("isComplete", 0);
        task.put("reminderSet", 1);
        task.put("alarmState", 0);
        // reminderAt lies a minute in the past, so the reminder is due as soon as the provider
        // sees it.
        task.put("reminderAt", System.currentTimeMillis() - 60000);
        Uri taskUri = app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);

        // State 1 is reached here without any alarm going off, since the reminder is already due.
        runUntilState(app, taskUri, 1);
        boolean announced = false;
        // Any broadcast with the reminder action counts, and |= keeps announced true once one is
        // seen.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.zalrenex.maas360.tasks.intent.action.EVENT_REMINDER".equals(sent.getAction());
        }
        assertTrue(announced);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String posted = "";
        // Polls until some notification is posted. Each pass appends the titles of all posted
        // notifications, so two notifications would also fail the equality below.
        for (int i = 0; i < 50 && posted.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                posted += n.extras.getCharSequence(Notification.EXTRA_TITLE);
            }
        }
        // Without the agent's activation the container's lock state is unknown: the reminder counts
        // the due tasks and names none.
        assertEquals(String.format(app.getString(com.zalrenex.maas360.android.pim.R.string.due_tasks), "1"), posted);

        // The snooze is sent straight to the action receiver with the task id, a notification id
        // and the SNOOZE action.
        Intent snooze = new Intent(app, TasksActionReceiver.class);
        snooze.putExtra("TASKS_ID", ContentUris.parseId(taskUri));
        snooze.putExtra("NOTIFICATION_ID", 65536);
        snooze.putExtra("NOTIFICATION_ACTION", "SNOOZE");
        // Taken just before the snooze as the base for the expected alarm time.
        long snoozedAt = System.currentTimeMillis();
        new TasksActionReceiver().onReceive(app, snooze);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must fall 300000 ms, five minutes, after the snooze, within 5000 ms either way
        // to allow for the polling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (snoozedAt + 300000)) < 5000);
        // Snoozing put the state back to 0, so the reminder is pending again.
        assertEquals(0, alarmState(app, taskUri));
    }

    // A reminder set ahead is due only when the system alarm the provider set for its time goes off.
    @Test
    public void aReminderAheadIsDueWhenItsAlarmGoesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 1500 ms ahead: late enough that the provider schedules the reminder instead of firing
        // it, and soon enough to wait for in the test.
        long reminderAt = System.currentTimeMillis() + 1500;
        ContentValues task = new ContentValues();
        task.put("accountId", TasksActivityTest.saveAccount(app));
        task.put("subject", "Water the plants");
        task.put("reminderSet", 1);
        task.put("alarmState", 0);
        task.put("reminderAt", reminderAt);
        Uri taskUri = app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 100 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set exactly at reminderAt, and the state stays 0 until it goes off.
        assertEquals(reminderAt, alarm.getTriggerAtMs());
        assertEquals(0, alarmState(app, taskUri));

        // Sleeps until reminderAt has passed, so the reminder is due when the alarm's
        // PendingIntent is sent.
        Thread.sleep(Math.max(0, reminderAt - System.currentTimeMillis()));
        // Sending the alarm's operation by hand takes the place of the system alarm going off.
        alarm.operation.send();
        runUntilState(app, taskUri, 1);
    }
}
