package unnamed;

import android.os.Binder;

/**
 * Runs at the start of every SdkContentProvider call: with verbose logging on, it records which
 * process called.
 */
public class ProviderCallHook {
    public static final String TAG = ProviderCallHook.class.getSimpleName();

    public static void onCall() {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logVerbose(TAG, "provider call from uid " + Binder.getCallingUid() + " pid "
                    + Binder.getCallingPid());
        }
    }
}
