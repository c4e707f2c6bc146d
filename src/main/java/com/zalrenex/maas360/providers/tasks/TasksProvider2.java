package com.zalrenex.maas360.providers.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AlarmUtils;
import unnamed.FileLogger;
import unnamed.MailboxUpsyncReceiver;
import unnamed.PendingIntents;
import unnamed.SchemaManager;
import unnamed.SyncedItemsProvider;
import unnamed.TasksAlarmUris;
import unnamed.TasksContract;
import unnamed.TasksDatabaseHelper;

/**
 * The tasks provider (authority com.zalrenex.maas360.tasks) over TasksDatabaseHelper: paths tasks,
 * tasksFolders, taskAccounts, syncItems and syncstate (TasksContract), and the two alarm URIs of
 * TasksAlarmUris, whose updates schedule the next task reminder.
 */
public class TasksProvider2 extends SyncedItemsProvider {
    public static final String TAG = "TasksProvider2";
    public static final String AUTHORITY = "com.zalrenex.maas360.tasks";

    public static volatile TasksProvider2 instance;

    public volatile TasksDatabaseHelper databaseHelper;
    public TaskManager taskManager;

    public TasksProvider2() {
        super(AUTHORITY, "tasks", "Tasks", "tasksFolders", "TasksFolders", "taskAccounts", "TaskAccounts");
        instance = this;
    }

    /**
     * The provider of this process, once created.
     */
    public static TasksProvider2 getInstance() {
        return instance;
    }

    @Override
    public void onInitialize() {
        databaseHelper = TasksDatabaseHelper.getInstance(getContext());
        // Reminders due while the provider was down are found by a first scheduling pass, which
        // is asked for even if one asked for before never ran.
        getTaskManager().scheduleNextAlarm(true);
    }

    @Override
    public void onUninitialize() {
        TasksDatabaseHelper helper = databaseHelper;
        databaseHelper = null;
        if (helper != null) {
            helper.close();
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        TasksDatabaseHelper helper = databaseHelper;
        return helper == null ? null : helper.getWritableDatabase();
    }

    @Override
    public SchemaManager getSchemaManager() {
        return databaseHelper.getSchemaManager();
    }

    public synchronized TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManager(getContext());
        }
        return taskManager;
    }

    @Override
    public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (TasksAlarmUris.scheduleAlarmUri.getPath().equals(uri.getPath())) {
            getTaskManager().scheduleNextAlarm(false);
            return 0;
        }
        if (TasksAlarmUris.removeAlarmsUri.getPath().equals(uri.getPath())) {
            getTaskManager().scheduleNextAlarm(true);
            return 0;
        }
        return super.doUpdate(uri, values, selection, selectionArgs);
    }

    /**
     * A change of the tasks may change their reminders, and the notifications that show them; one
     * made on the device is sent up by its mailbox's sync, asked for now.
     */
    @Override
    public void onItemsChanged(boolean fromSyncAdapter) {
        getTaskManager().scheduleNextAlarm(false);
        if (!fromSyncAdapter) {
            new MailboxUpsyncReceiver().upsyncChanges(getContext());
        }
        Intent changed = new Intent(Intent.ACTION_PROVIDER_CHANGED, TasksContract.CONTENT_URI);
        changed.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(changed);
    }

    /**
     * Schedules the task reminders. A reminder is due at its alarmTime (reminderAt until the
     * provider sets it) while its alarmState is 0; when due it moves to 1 and the reminder broadcast
     * tells the notification side, which moves it to 2 once shown. The next time a reminder falls
     * due is set as a system alarm that comes back through TasksReceiver.
     */
    public static class TaskManager {
        public final Context context;
        public final AtomicBoolean checkScheduled = new AtomicBoolean();

        public TaskManager(Context context) {
            this.context = context;
        }

        /**
         * Asks for a scheduling pass, which runs on the provider's handler thread (through
         * TasksProviderBroadcastReceiver). Passes asked for before one runs make one pass, unless
         * the alarm set so far is to be removed.
         */
        public void scheduleNextAlarm(boolean removeAlarms) {
            if (!checkScheduled.getAndSet(true) || removeAlarms) {
                Intent intent = new Intent("com.zalrenex.maas360.providers.tasks.intent.TasksProvider2");
                intent.setClass(context, TasksProviderBroadcastReceiver.class);
                intent.putExtra("removeAlarms", removeAlarms);
                context.sendBroadcast(intent);
            }
        }

        public void resetTasks(boolean removeAlarms, TasksProvider2 provider) {
            checkScheduled.set(false);
            SQLiteDatabase db = provider.getDatabase();
            if (db == null) {
                FileLogger.logWarning(TAG, "Tasks database closed, no reminders scheduled");
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent scheduleAlarm = PendingIntents.getBroadcast(context, 0,
                    new Intent("com.zalrenex.maas360.providers.tasks.SCHEDULE_ALARM").setClass(context, TasksReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (removeAlarms) {
                alarmManager.cancel(scheduleAlarm);
            }
            long now = System.currentTimeMillis();
            String[] nowArg = new String[] {Long.toString(now)};
            db.execSQL("UPDATE Tasks SET alarmTime=reminderAt WHERE alarmState=0 AND reminderSet=1 AND alarmTime IS NULL");
            ContentValues due = new ContentValues();
            due.put("alarmState", 1);
            int dueCount = db.update("Tasks", due, "alarmState=0 AND reminderSet=1 AND isComplete=0 AND alarmTime<=?", nowArg);
            if (dueCount > 0) {
                FileLogger.logInfo(TAG, dueCount + " task reminders due");
                Intent reminder = new Intent("com.zalrenex.maas360.tasks.intent.action.EVENT_REMINDER");
                reminder.setPackage(context.getPackageName());
                context.sendBroadcast(reminder);
            }
            Cursor c = db.rawQuery("SELECT MIN(alarmTime) FROM Tasks WHERE alarmState=0 AND reminderSet=1 AND isComplete=0 AND alarmTime>?", nowArg);
            try {
                if (c.moveToFirst() && !c.isNull(0)) {
                    long next = c.getLong(0);
                    FileLogger.logInfo(TAG, "Next task reminder at " + next);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AlarmUtils.setAlarmApi31Plus(TAG, context, AlarmManager.RTC_WAKEUP, next, scheduleAlarm);
                    } else {
                        AlarmUtils.setAlarmBeforeApi31(TAG, context, AlarmManager.RTC_WAKEUP, next, scheduleAlarm);
                    }
                }
            } finally {
                c.close();
            }
        }
    }
}
