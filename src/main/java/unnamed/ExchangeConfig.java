/*
 * Reads the application's manifest meta-data once, into a process-wide instance, and answers two
 * boolean switches from it; a switch absent from the meta-data reads as false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build's choices for how Exchange is named to the user, read from the application's
 * meta-data (absent entries are off).
 */
public class ExchangeConfig {
    public static final String TAG = "ExchangeConfig";

    public static ExchangeConfig instance;

    public final Bundle settings;

    public ExchangeConfig(Bundle settings) {
        // No meta-data, or a failed lookup, ends up here as an empty Bundle, so both switches read
        // false.
        this.settings = settings != null ? settings : new Bundle();
    }

    public static synchronized ExchangeConfig getInstance(Context context) {
        // Synchronized and cached: the first caller's context does the lookup, and later calls
        // return that instance without reading again.
        if (instance == null) {
            Bundle metaData = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.logError(TAG, e);
            }
            instance = new ExchangeConfig(metaData);
        }
        return instance;
    }

    public boolean useAlternateStrings() {
        return settings.getBoolean("com.zalrenex.maas360.email.USE_ALTERNATE_EXCHANGE_STRINGS", false);
    }

    public boolean useAlternateExchangeLabel() {
        return settings.getBoolean("com.zalrenex.maas360.email.USE_ALTERNATE_EXCHANGE_LABEL", false);
    }
}
