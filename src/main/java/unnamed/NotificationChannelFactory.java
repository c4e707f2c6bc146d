/*
 * Wraps the NotificationChannel constructor in one static method; the class is marked for API 26,
 * where that type exists.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

/**
 * Builds notification channels (API 26 and later).
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
