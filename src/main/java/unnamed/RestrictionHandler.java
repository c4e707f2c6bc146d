package unnamed;

import android.content.Context;

/**
 * Applies the agent's restrictions that the app enforces itself.
 */
public class RestrictionHandler {

    public static final String TAG = "RestrictionHandler";

    /**
     * A rooted device under the rooted-device restriction is not compliant: the screens send the
     * user to the agent.
     */
    public static void applyRootedDeviceRestriction(Context context) {
        FileLogger.logWarning(TAG, "Rooted device restricted for " + context.getPackageName());
        SdkActivator.blockAccess();
    }
}
