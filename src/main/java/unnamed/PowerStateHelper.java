package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Class to provide common methods to query the power-saving states.
 */
public class PowerStateHelper {

    public static PowerStateHelper instance;

    public static synchronized PowerStateHelper getInstance() {
        if (instance == null) {
            instance = new PowerStateHelper();
        }
        return instance;
    }

    /**
     * Returns true if the device is currently in idle mode.
     *
     * @return true if currently in device idle mode, false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isDeviceIdle(Context context) {
        PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        return powerManager.isDeviceIdleMode();
    }

    /**
     * Returns whether this app's package is ignoring battery optimizations.
     *
     * @param context the active Context
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isIgnoringBatteryOptimizations2(Context context) {

        PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
