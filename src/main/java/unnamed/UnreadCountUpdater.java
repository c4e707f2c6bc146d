package unnamed;

import android.content.Context;

import com.zalrenex.maas360.email.NotificationController;

/**
 * After a sync deleted messages or marked them read or unread: their notifications go and the
 * unread badge is counted again.
 */
public class UnreadCountUpdater {
    public final Context context;

    public UnreadCountUpdater(Context context) {
        this.context = context;
    }

    public void update(long[] messageIds) {
        NotificationController.getInstance(context).cancelDeletedMessageNotifications(messageIds);
        new NotificationController.UnreadCountObserver(null, context).updateBadge(false);
    }
}
