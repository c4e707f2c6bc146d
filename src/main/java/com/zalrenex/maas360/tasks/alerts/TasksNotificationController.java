/*
 * Builds and posts task reminder notifications from the tasks content provider. showNotifications
 * is reached from the alert receiver and from the local container-lock receiver registered in the
 * constructor. It queries incomplete tasks whose alarm is due and posts one of two forms: one
 * notification per task with Snooze and Dismiss actions (setDueDateContent), or, while the
 * container is locked, a single summary (postNotification). Notification ids pack the account id
 * with a per-account running count, and a final sweep cancels each account's leftover ids up to
 * count 20. The shared instance keeps lastNotifyTime, which limits sound to once per 15 seconds.
 */
package com.zalrenex.maas360.tasks.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.tasks.activity.TasksActivity;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.AccountAuthStore;
import unnamed.Account2;
import unnamed.AgentRegistry;
import unnamed.AuthException2;
import unnamed.BackgroundExecutor;
import unnamed.CollectionUtils;
import unnamed.Clock;
import unnamed.DrawableResources4;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.LocalBroadcast;
import unnamed.NotificationChannels;
import unnamed.NotificationHelper2;
import androidx.core.app.NotificationCompat;
import unnamed.PendingIntents;
import unnamed.TasksContract;

public class TasksNotificationController {

    /**
     * Created by getInstance on first use and kept in this static field; it holds the Context
     * passed on that first call.
     */
    public static TasksNotificationController instance;
    public static String TAG = TasksNotificationController.class.getSimpleName();
    public Context context;
    public Clock clock;
    public ContentResolver contentResolver;
    /**
     * Time of the last pass that allowed sound. It starts at 0, so the first pass with a real
     * clock may sound.
     */
    public long lastNotifyTime;
    public NotificationManager notificationManager;

    /**
     * Column order matters because the cursor is read by index: 0 id, 1 subject, 2 dueDate, 6
     * alarmState, 7 accountId.
     */
    public final static String[] projection = new String[] {
            "_id", "subject", "dueDate", "isComplete", "reminderAt",
            "alarmTime", "alarmState", "accountId"};
    /**
     * Bound to the two placeholders of the where clause, so only rows with alarm state 2 or 1 are
     * selected.
     */
    public static final String[] selectionArgs = new String[] { 
            Integer.toString(2), Integer.toString(1)};


    /**
     * Registers the lock-status receiver as a side effect, so each construction adds one more
     * registration.
     */
    public TasksNotificationController(Context ctx) {
        this.context = ctx;
        contentResolver = context.getContentResolver();
        clock = Clock.INSTANCE;
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        registerContainerLockStatusReceiver();
    }

    /**
     * Later calls return the existing instance and ignore their ctx argument.
     */
    public synchronized static TasksNotificationController getInstance(Context ctx) {
        if (instance == null) {
            synchronized (TasksNotificationController.class) {
                if (instance == null) {
                    instance = new TasksNotificationController(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Spans the whole string with the NotificationPrimaryText appearance; a null string gives null
     * back.
     */
    public static CharSequence createStyledText(Context androidCtx, String s) {
        if (s == null) {
            return null;
        }
        TextAppearanceSpan span =
                new TextAppearanceSpan(androidCtx, R.style.NotificationPrimaryText);
        SpannableString styledString = new SpannableString(s);
        styledString.setSpan(span, 0, s.length(), 0);
        return styledString;
    }

    /**
     * The lock receiver passes true and the alert receiver passes false. With true, notifications
     * go to the M360INFO channel and get adjustNotification, and a locked container first clears
     * all task notifications. With no accounts, nothing is posted or cancelled.
     */
    public void showNotifications(boolean isLockStateChangeEvent) {
        List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);
        if (accounts.size() == 0) {
            return;
        }

        // Counts the notifications posted for each account id during this pass; the final sweep
        // cancels each account's ids from its count upward.
        HashMap<Long, Integer> accountToNotificationCount = new HashMap<Long, Integer>();
        // Incomplete tasks whose alarm time has passed and whose alarm state is 2 or 1
        String dueTodayWhereClause = "(alarmState=? OR alarmState=?) "
                + "AND isComplete=0 "
                + " AND alarmTime<=" + System.currentTimeMillis();

        boolean isContainerLocked = false;

        try {
            // A failure to read the lock state counts as locked, so the pass falls back to the
            // summary form, which shows no task names.
            isContainerLocked =
                    AccountAuthStore.getInstance(false).isContainerLockEnabled()
                            && AgentRegistry.getInstance() != null
                            && AgentRegistry.getInstance().isActive()
                            && AgentRegistry.getInstance().isContainerLocked();
        } catch (AuthException2 ae) {
            FileLogger.logError(TAG, "exception while getting container locked state " + ae);
            isContainerLocked = true;
        }

        // Only a lock-change event clears everything here; any summary is then posted again below.
        if (isLockStateChangeEvent && isContainerLocked) {
            NotificationHelper2.cancelAllOfType(notificationManager, "TASKS");
        }

        Cursor tasksToNotify = null;
        try {
            // Because of the alarmTime DESC order, counts 0, 1, 2 and so on go to each account's
            // most recent alarms first.
            tasksToNotify =
                    context.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, projection,
                            dueTodayWhereClause, selectionArgs, "alarmTime DESC");
            if (tasksToNotify != null) {
                if (tasksToNotify.getCount() <= 0) {
                    FileLogger.logInfo(TAG, "no tasks to show notification for");
                } else {
                    int numberOfInitialRecords = tasksToNotify.getCount();
                    long currentTime = clock.currentMillis();
                    // Sound and vibration apply only if more than 15,000 ms have passed since the
                    // last sounding pass; two passes 10 s apart give sound only on the first.
                    boolean allowSound = (currentTime - lastNotifyTime) > 15000;

                    if (!isContainerLocked) {
                        while (tasksToNotify.moveToNext()) {
                            long taskId = tasksToNotify.getLong(0);
                            String taskName = tasksToNotify.getString(1);
                            int alarmState = tasksToNotify.getInt(6);
                            Long dueDate = tasksToNotify.getLong(2);
                            long accountKey = tasksToNotify.getLong(7);
                            EmailAccount account = EmailAccount.findById(accountKey, accounts);

                            ContentValues updateValues = new ContentValues();

                            // Moving state 1 to 2 marks the task as notified. The update goes
                            // through the sync-adapter URI flag. Rows in state 2 are still
                            // selected, so they are posted again on each pass while they stay
                            // incomplete in that state.
                            if (alarmState != 2) {
                                updateValues.put("alarmState", 2);
                                contentResolver.update(
                                        TasksContract.Tasks.CONTENT_URI.buildUpon()
                                                .appendQueryParameter("caller_is_syncadapter", "true")
                                                .build(),
                                        updateValues, "_id=?", new String[] {
                                                Long.toString(taskId)
                                        });

                            } 
                            // Tapping the notification opens TasksActivity for this task in a
                            // fresh task stack.
                            Intent tasksActivityIntent = new Intent(context,
                                    com.zalrenex.maas360.tasks.activity.TasksActivity.class);
                            tasksActivityIntent.putExtra("BUNDLE_KEY_TASKS_ID", taskId);
                            tasksActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            
                            // The activity pending intent uses taskId as its request code, which
                            // keeps each task's open intent apart; the empty summary text is
                            // replaced in setDueDateContent.
                            NotificationCompat.Builder builder = buildNotification(account, taskName, taskName, "",
                                    account.emailAddress, tasksActivityIntent, taskId, -1, 1,
                                    allowSound, false, isLockStateChangeEvent);
                            // Example: the third task of account 5 gets count 2 and notification
                            // id (5 << 16) + 2 = 327682.
                            int notificationCount = getNotificationCount(account.id, accountToNotificationCount);
                            setDueDateContent(builder, account, taskName, dueDate, taskId, notificationCount, isLockStateChangeEvent);
                            accountToNotificationCount.put(account.id,
                                    notificationCount + 1);

                        }
                    } else {
                        // In the locked form, one summary is posted on the first account, titled
                        // with the row count and carrying no per-task actions.
                        int totalTasksDue = numberOfInitialRecords;
                        EmailAccount firstAccount = accounts.get(0);
                        String notificationTitle =
                                String.format(context.getString(R.string.due_tasks),
                                        Integer.toString(totalTasksDue));
                        
                        
                        Intent tasksActivityIntent = new Intent(context,
                                com.zalrenex.maas360.tasks.activity.TasksActivity.class);

                        // if only single task is available, show details
                        if (totalTasksDue == 1) {
                            tasksToNotify.moveToFirst();
                            long taskId = tasksToNotify.getLong(0);
                            tasksActivityIntent.putExtra("BUNDLE_KEY_TASKS_ID", taskId);
                        }

                        // This uses request code 0 and a null sub text; the title also becomes the
                        // content text in postNotification.
                        NotificationCompat.Builder builder = buildNotification(firstAccount, notificationTitle,
                                notificationTitle, "", null, tasksActivityIntent, 0, -1, totalTasksDue,
                                allowSound, false, isLockStateChangeEvent);
                        int notificationCount = getNotificationCount(firstAccount.id, accountToNotificationCount);
                        postNotification(builder, notificationTitle, firstAccount.id, firstAccount.emailAddress,
                                notificationCount, isLockStateChangeEvent);
                        accountToNotificationCount.put(firstAccount.id,
                                notificationCount + 1);
                    }
                    
                    // lastNotifyTime advances only on sounding passes, so silent passes do not
                    // extend the quiet window.
                    if (allowSound) {
                        lastNotifyTime = currentTime;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the pass still runs the cancel sweep with whatever counts
            // were reached.
            FileLogger.logError(TAG, e);
        } finally {
            if (tasksToNotify != null) {
                tasksToNotify.close();
            }
        }
        // Example: an account that posted 3 notifications (counts 0 to 2) has counts 3 to 20
        // cancelled, and an account with none loses counts 0 to 20. In the locked form only the
        // first account keeps count 0, so per-task notifications from an unlocked pass are
        // removed. Ids past count 20 are outside the sweep.
        for (Account2 accountTmp : accounts) {
            int notificationCounter = getNotificationCount(accountTmp.id, accountToNotificationCount);
            cancelNotifications(accountTmp.id, notificationCounter);
        }
    }


    /**
     * Sets the message as styled content text, then posts under the composed id only if the task
     * channel check for this email address allows it.
     */
    public final void postNotification(NotificationCompat.Builder nb, String message, long accountId,
            String account, int notificationCount, boolean isLockStateChangeEvent) {
        nb.setContentText(createStyledText(context, message));
        Notification notification = nb.build();
        if (notification != null) {
            if (isLockStateChangeEvent) {
                CollectionUtils.adjustNotification(notification);
            }
            if (NotificationChannels.shouldShowTaskNotification(context, account)) {
                NotificationHelper2.notify(notificationManager, "TASKS",
                        getNotificationId(accountId, notificationCount), notification);
            }
        }
    }

    /**
     * An account with no entry reads as 0, the first count of a pass.
     */
    public final int getNotificationCount(long accountId, HashMap<Long, Integer> accountToNotificationCount) {
        Integer notificationCountObj = accountToNotificationCount.get(accountId);
        int count = 0;
        if (notificationCountObj != null) {
            count = notificationCountObj.intValue();
        }

        return count;
    }

    /**
     * Cancels counts startFrom through 20 inclusive; a startFrom above 20 cancels nothing.
     */
    public final void cancelNotifications(long accountId, int startFrom) {
        for (int i = startFrom; i <= 20; i++) {
            NotificationHelper2.cancel(notificationManager,
                    "TASKS",
                    getNotificationId(accountId, i));
        }
    }

    /**
     * Sets the due-date line, adds Snooze and Dismiss broadcast actions, and posts the task's
     * notification under getNotificationId(account.id, notificationCount).
     */
    public final void setDueDateContent(NotificationCompat.Builder builder, EmailAccount account, String taskName, Long dueDate,
            long taskId, int notificationCount, boolean isLockStateChangeEvent) {
        Context androidCtx = context;
        if (dueDate != null && dueDate > 0) {
            // The stored due date is shifted back by the default zone's offset at that instant
            // before the comparisons; in a +2 h zone it moves 7,200,000 ms earlier.
            dueDate = dueDate - TimeZone.getDefault().getOffset(dueDate);
            if (DateUtils.isToday(dueDate)) {
                builder.setContentText(createStyledText(androidCtx, androidCtx.getString(R.string.due_today)));
            } else {
                String dueDateString = "";
                long now = System.currentTimeMillis();
                if (dueDate < now) {
                    long dateSpan = now - dueDate;
                    // toDays truncates, so less than 24 h past gives 0 and the "a day ago" text,
                    // while 3.5 days gives 3 and the days text with 4.
                    long daysPast = TimeUnit.MILLISECONDS.toDays(dateSpan);
                    if (daysPast == 0) {
                        dueDateString = androidCtx.getString(R.string.due_a_day_ago);
                    } else if (daysPast < 7) {
                        dueDateString = String.format(androidCtx.getString(R.string.due_days_ago), daysPast + 1);
                    } else {
                        // Between 7 and 13 days past, the days text is still used (daysPast + 1,
                        // so 10 becomes 11). From 14 days on, whole weeks are shown, so 20 days
                        // gives 2.
                        long weeks = daysPast / 7;
                        if (weeks < 2) {
                            dueDateString = String.format(androidCtx.getString(R.string.due_days_ago), daysPast + 1);
                        } else {
                            dueDateString = String.format(androidCtx.getString(R.string.due_weeks_ago), weeks);

                        }
                    }
                } else {
                    long dateSpan = dueDate - now;
                    // The same truncation applies ahead: 5.5 days gives 5, shown as 6 days.
                    // Between 7 and 13 days gives the single-week text, and 14 or more gives the
                    // week count.
                    long daysRemaining = TimeUnit.MILLISECONDS.toDays(dateSpan);
                    if (daysRemaining == 0) {
                        dueDateString = androidCtx.getString(R.string.due_in_a_day);
                    } else if (daysRemaining < 7) {
                        dueDateString = String.format(androidCtx.getString(R.string.due_in_days), daysRemaining + 1);
                    } else {
                        long weeks = daysRemaining / 7;
                        if (weeks < 2) {
                            dueDateString = androidCtx.getString(R.string.due_in_a_week);
                        } else {
                            dueDateString = String.format(androidCtx.getString(R.string.due_in_weeks), weeks);

                        }
                    }
                }
                builder.setContentText(createStyledText(context, dueDateString));
            }
        } else {
            // A zero or negative due date shows the no-due-date text.
            builder.setContentText(createStyledText(androidCtx,
                    androidCtx.getString(R.string.tasks_no_due_date)));
        }

        // Request codes depend on the task so that each notification keeps its own action intents
        Intent i = createActionIntent(notificationCount, taskId);
        // Snooze uses request code taskId*2 and Dismiss uses taskId*2+1, so one task's two
        // broadcasts never share a code and FLAG_UPDATE_CURRENT does not overwrite one with the
        // other; task 7 uses 14 and 15.
        i.putExtra("NOTIFICATION_ACTION", "SNOOZE");
        PendingIntent snoozePendingIntent = PendingIntents.getBroadcast(androidCtx, (int) (taskId * 2), i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(DrawableResources4.ic_alarm_holo_dark, androidCtx.getText(R.string.action_snooze),
                snoozePendingIntent);
        i = createActionIntent(notificationCount, taskId);
        i.putExtra("NOTIFICATION_ACTION", "DISMISS")
                .putExtra("TASKS_ID", taskId);
        PendingIntent dismissPendingIntent = PendingIntents.getBroadcast(androidCtx, (int) (taskId * 2 + 1), i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(DrawableResources4.ic_menu_cancel_holo_dark, androidCtx.getText(R.string.action_dismiss),
                dismissPendingIntent);
        // Swiping the notification away sends the same Dismiss broadcast, so it also ends later
        // reminders for the task.
        builder.setDeleteIntent(dismissPendingIntent);


        Notification notification = builder.build();
        if (notification != null) {
            if (isLockStateChangeEvent) {
                CollectionUtils.adjustNotification(notification);
            }
            if (NotificationChannels.shouldShowTaskNotification(context, account.emailAddress)) {
                NotificationHelper2.notify(notificationManager, "TASKS",
                        getNotificationId(account.id, notificationCount), notification);
            }
        }

    }

    /**
     * Each call builds a new Intent so the two actions' extras stay separate; TasksActionReceiver
     * needs both extras or does nothing.
     */
    public final Intent createActionIntent(int notificationId, long messageId) {
        Intent i = new Intent(context, TasksActionReceiver.class);
        i.putExtra("TASKS_ID", messageId);
        i.putExtra("NOTIFICATION_ID", notificationId);
        return i;
    }

    /**
     * Parameters act by position: subText feeds setNumber (null gives 0), group feeds setSubText,
     * smallMessage becomes the ticker, and addFlag sets ongoing. A null intent leaves no content
     * intent.
     */
    public final NotificationCompat.Builder buildNotification(EmailAccount account, String smallMessage,
            CharSequence title,
            String summary, String group, Intent intent, long intentId, int smallIconRes,
            Integer subText, boolean useAlertSettings, boolean addFlag, boolean isLockStateChangeEvent) {

        PendingIntent pendingIntent = null;
        if (intent != null) {
            pendingIntent =
                    PendingIntents.getActivity(context, (int) intentId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // A value of -1 selects the default task icon.
        if (smallIconRes == -1) {
            smallIconRes = DrawableResources4.notification_small_task;
        }
        
        String channelId;
        // Lock-change passes post on the M360INFO channel; other passes use the account's tasks
        // channel.
        if (isLockStateChangeEvent) {
            channelId = "M360INFO";
        } else {
            channelId = NotificationChannels.getTasksChannelId(account.emailAddress);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(title)
                        .setContentText(summary)
                        .setContentIntent(pendingIntent)
                        .setNumber((subText == null) ? 0 : subText)
                        .setSmallIcon(smallIconRes)
                        .setWhen(clock.currentMillis()).setTicker(smallMessage)
                        .setOngoing(addFlag)
                        .setSubText(group);
        // The account's sound and vibration apply only when useAlertSettings is set, which
        // showNotifications ties to the 15 s throttle.
        if (useAlertSettings) {
            applyAlertSettings(builder, account);
        }
        return builder;
    }

    public void applyAlertSettings(NotificationCompat.Builder notificationBuilder, EmailAccount account) {
        int flags = account.flags;
        String ringtoneURI = account.ringtoneUri;
        // Bit value 2 of the account flags turns on vibration, so flags 6 vibrates. Lights are
        // always on, and an empty ringtone URI gives no sound.
        boolean vibrate = (flags & 2) != 0;
        int defaults = vibrate ? Notification.DEFAULT_VIBRATE : 0;
        notificationBuilder
                .setSound((TextUtils.isEmpty(ringtoneURI)) ? null : Uri.parse(ringtoneURI))
                .setDefaults(defaults | Notification.DEFAULT_LIGHTS);
    }

    /**
     * Example: account 3 and count 2 give 196,608 + 2 = 196,610. The int cast keeps only the low
     * 32 bits, and a count of 65,536 or more reaches the account bits.
     */
    public final int getNotificationId(long notificationId, int notificationCount) {
        // The account id is shifted into the upper bits, the per-account count fills the lower 16 bits
        return (int) ((notificationId << 16) + notificationCount);
    }

    public static class ContainerLockStatusBroadcastReceiver extends BroadcastReceiver {
        /**
         * Method to receive the passed intent and act on the intent's action
         * 
         * @param ctx
         *            Context in which the receiver is running.
         * @param intent
         *            Intent being received.
         */
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (intent == null) {
                return;
            }
            // Re-runs the pass as a lock-state change. A newly locked container swaps per-task
            // notifications for the summary, and an unlocked one brings them back on the M360INFO
            // channel.
            if ("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED".equals(intent.getAction())) {
                BackgroundExecutor.runAsyncParallel(new Runnable() {
                    @Override
                    public void run() {
                        TasksNotificationController.getInstance(ctx).showNotifications(true);
                    }
                });
            }
        }
    }

    /**
     * The receiver is registered through LocalBroadcast, not through the Context.
     */
    private void registerContainerLockStatusReceiver() {
        ContainerLockStatusBroadcastReceiver containerLockStatusReceiver = new ContainerLockStatusBroadcastReceiver();
        IntentFilter containerLockStatusIntentFilter = new IntentFilter();
        containerLockStatusIntentFilter
                .addAction("com.zalrenex.maas360.androidbase.app.CONTAINER_LOCK_STATUS_CHANGED");
        LocalBroadcast.getInstance(context).registerReceiver(containerLockStatusReceiver,
                containerLockStatusIntentFilter);
    }

  
}
