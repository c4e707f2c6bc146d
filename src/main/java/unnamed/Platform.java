package unnamed;

import android.os.Build;

/**
 * Whether the code runs on the Android platform, whose default security providers serve the
 * certificate and signature operations.
 */
public final class Platform {

    public static boolean isAndroid() {
        try {
            return Build.VERSION.SDK_INT > 0;
        } catch (Throwable t) {
            // The Android classes are not there, or not set up, off the platform.
            return false;
        }
    }
}
