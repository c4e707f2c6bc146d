/*
 * Reports whether the device runs API level 30 (Android 11) or newer.
 */
package unnamed;

import android.os.Build;

public class SdkVersionCheck {
    public static boolean isAtLeastAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
