package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The runtime permission to post notifications (Android 13 and later): whether the platform asks
 * for it, whether the user granted it, and whether the mail screen holds back its prompt.
 */
public class NotificationPermissions {

    public static final String TAG = "NotificationPermissions";

    /**
     * Set while the mail screen holds back the permission prompt (every launch after the first).
     */
    public static volatile boolean promptSuppressed;

    public static boolean isRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isGranted() {
        return AppContext.getContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The permission is there: no prompt is held back any more.
     */
    public static void onPermissionGranted(Context context) {
        FileLogger.logInfo(TAG, "Notification permission granted for " + context.getPackageName());
        promptSuppressed = false;
    }
}
