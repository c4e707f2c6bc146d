/*
 * Wraps the NotificationChannelGroup constructor in one static method; the class is marked for API
 * 26, where that type exists.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannelGroup;
import android.os.Build;

/**
 * Builds notification channel groups (API 26 and later).
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationGroupFactory {

    public static NotificationChannelGroup create(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
