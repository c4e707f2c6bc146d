/*
 * Shows an ongoing notification while an email wipe runs. startService and stopService send an
 * intent for EmailConfigurationForegroundServiceWrapper through ExpeditedJobScheduler, keyed by
 * this class and 1. Each start command then clears existing notifications and posts the wipe
 * notification, which opens the agent app when its launch intent can be found.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zalrenex.maas360.email.service.EmailConfigurationForegroundServiceWrapper;

/**
 * A {@link BaseNotificationService} for the Email module that shows the email wipe notification.
 */
public class EmailWipeService extends BaseNotificationService {

    public static final String TAG = "kw";
    private static final int REMOVE_CONTROL_NOTIFICATION_ID = 999;

    public EmailWipeService(Context context) {
        super(context);
    }

    public static void startService(Context context) {
        Intent wipeServiceSvcIntent = new Intent(context, EmailConfigurationForegroundServiceWrapper.class);
        ExpeditedJobScheduler.getInstance(context).startService(EmailWipeService.class, 1, wipeServiceSvcIntent);
    }

    public static void stopService(Context context) {
        Intent wipeServiceSvcIntent = new Intent(context, EmailConfigurationForegroundServiceWrapper.class);
        ExpeditedJobScheduler.getInstance(context).stopService(EmailWipeService.class, 1, wipeServiceSvcIntent);
    }

    @Override
    public void onDestroy() {
        setForegroundState(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showWipeNotification();
        return 1;
    }

    public final void showWipeNotification() {
        // Existing notifications are cancelled first so earlier ones do not stay alongside the
        // wipe notice.
        NotificationHelper2.cancelAll((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        FileLogger.logInfo(TAG, "Canceling all existing notifications");

        Intent launchIntent = null;
        try {
            launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(
                    AccountAuthStore.getInstance(true).getAgentPackageName());
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e, "Cannot find launch intent for agent");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "M360IMP")
                .setContentTitle(getContext().getString(R.string.email_wipe_in_progress))
                .setContentText(getContext().getString(R.string.please_wait))
                .setSmallIcon(DrawableIds2.notification_small_email)
                .setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (launchIntent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing agent activity to the front instead of
            // stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntents.getActivity(getContext(), 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }

        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces any flags the builder set, leaving the notice
        // marked ongoing so the user cannot swipe it away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Sound is added to the defaults without dropping others already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        FileLogger.logInfo(TAG, "Showing remove control notification");
        showNotification(REMOVE_CONTROL_NOTIFICATION_ID, notification);
    }
}
