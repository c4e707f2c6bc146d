package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The agent's container shows the app's badges: the unread count of the inboxes on the email
 * icon, the pending invites on the calendar icon, and a warning icon while an account can't sign
 * in. They are handed to it through its first-party data provider ("UPDATE_CONTAINER_BADGE"); an
 * agent that doesn't take them is only logged, the next change hands them again.
 */
public class ContainerBadges {

    public static final String TAG = "ContainerBadges";

    public static void setUnreadCount(Context context, long count) {
        Bundle extras = new Bundle();
        extras.putLong("EMAIL_UNREAD_COUNT", count);
        update(context, extras);
    }

    public static void setInviteCount(Context context, long count) {
        Bundle extras = new Bundle();
        extras.putLong("CALENDAR_INVITE_COUNT", count);
        update(context, extras);
    }

    public static void showPimWarning(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("PIM_WARNING", true);
        update(context, extras);
    }

    public static void clearWarning(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("PIM_WARNING", false);
        update(context, extras);
    }

    public static void update(Context context, Bundle extras) {
        try {
            Bundle reply = context.getContentResolver().call(AgentNotifier.PROVIDER_URI, "UPDATE_CONTAINER_BADGE",
                    context.getPackageName(), extras);
            if (reply == null) {
                FileLogger.logWarning(TAG, "Agent did not take the badge update " + extras.keySet());
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Unable to update the container badge");
        }
    }
}
