package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Features whose availability depends on the platform the app runs on and targets.
 */
public class FeatureFlags {

    /**
     * Notification permission notice: the app targets Android 13 or later and runs there.
     */
    public static volatile boolean ANDROID_13_UPGRADE_ENABLED;

    public static void refresh(Context context) {
        ANDROID_13_UPGRADE_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * The numeric value of a protocol version such as "12.1".
     */
    public static Double getVersion(String version) {
        return Double.valueOf(version);
    }
}
