/*
 * Runs the wake-up actions on a handler thread. A wake-up starts a sync of each account that has a
 * positive sync interval. After a wake-up or a reschedule request, one alarm is recomputed from
 * all accounts: it fires after the smallest positive interval, in minutes, and is cancelled when
 * no account has such an interval. Any other action is logged and returns without touching the
 * alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zalrenex.maas360.email.receiver.GenericAlarmReceiver;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.util.List;

/**
 * The periodic mail check: on its wake-up alarm it syncs the accounts that sync on an interval,
 * and it keeps that alarm set for the shortest interval of them (reschedule after a change).
 */
public class MailSyncService extends BaseHandlerThread {
    public static final String TAG = MailSyncService.class.getSimpleName();
    public static final String ACTION_WAKEUP = "com.zalrenex.maas360.email.intent.action.MAIL_SERVICE_WAKEUP";
    public static final String ACTION_RESCHEDULE = "com.zalrenex.maas360.email.intent.action.MAIL_SERVICE_RESCHEDULE";

    public MailSyncService(String name) {
        super(name);
    }

    @Override
    public void handleAction(Message msg, String action) {
        Context context = AppContext.getInstance();
        // The account list is loaded once and serves both the syncs and the reschedule that
        // follows them.
        List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);
        if (ACTION_WAKEUP.equals(action)) {
            for (EmailAccount account : accounts) {
                if (account.getSyncInterval() > 0) {
                    ExchangeService.startAccountSync(context, account.id, false, false);
                }
            }
        } else if (!ACTION_RESCHEDULE.equals(action)) {
            FileLogger.logWarning(TAG, "Unknown request " + action);
            return;
        }
        reschedule(context, accounts);
    }

    public static void reschedule(Context context, List<EmailAccount> accounts) {
        // Zero stands for "none found yet"; intervals of zero or less are skipped.
        int minutes = 0;
        for (EmailAccount account : accounts) {
            int interval = account.getSyncInterval();
            // For example, intervals 15, 0 and 5 give 5, while 0 and -1 leave minutes at 0 and the
            // alarm is cancelled.
            if (interval > 0 && (minutes == 0 || interval < minutes)) {
                minutes = interval;
            }
        }
        // The same request code, receiver and action are used each time, so this PendingIntent
        // matches the earlier one and replaces or cancels it.
        PendingIntent wakeup = PendingIntents.getBroadcast(context, 0,
                new Intent(context, GenericAlarmReceiver.class).setAction(ACTION_WAKEUP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (minutes == 0) {
            AlarmScheduler.cancelAlarm(TAG, context, wakeup);
        } else {
            // The 1000L makes the product a long; for example, 5 minutes gives 300000 ms after
            // now.
            AlarmScheduler.setAlarm(TAG, context, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60 * 1000L, wakeup);
        }
    }
}
