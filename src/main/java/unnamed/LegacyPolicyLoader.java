package unnamed;

import android.text.TextUtils;

import java.util.Map;

/**
 * Applies the agent's settings from the start-up data when MSAL is off: the agent's log level
 * becomes the app's.
 */
public class LegacyPolicyLoader {

    public static final String TAG = "LegacyPolicyLoader";

    public static void loadPolicy(Map<String, String> startUpData) {
        String level = startUpData.get("MAAS_APP_LOG_LEVEL");
        if (!TextUtils.isEmpty(level)) {
            FileLogger.logInfo(TAG, "Agent log level: " + level);
            FileLogger.setLogLevel(Integer.parseInt(level));
        }
    }
}
