/*
 * Wraps a context and its NotificationManager so callers can ask, through NotificationApi's static
 * helpers, whether notifications are enabled and at what importance level. It also keeps static
 * lock objects and a shared set of channel ids at class level.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NotificationHelper {


    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        // Fetched once per helper; forContext makes a new helper on each call.
        this.notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public boolean areNotificationsEnabled() {

        return NotificationApi.areEnabled(notificationManager);
    }

    public static NotificationHelper forContext(Context context) {
        return new NotificationHelper(context);
    }

    public static class NotificationApi {
        public static boolean areEnabled(NotificationManager notificationManager) {
            return notificationManager.areNotificationsEnabled();
        }
        public static int getImportance(NotificationManager notificationManager) {
            return notificationManager.getImportance();
        }

    }
    public static final Object setLock = new Object();
    /**
     * A plain HashSet, shared by every instance and not synchronized by itself.
     */
    public static Set<String> channelIds = new HashSet<>();
    public static final Object lock = new Object();
}
