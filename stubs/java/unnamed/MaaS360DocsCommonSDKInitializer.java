/*
 * Stands in for the docs SDK's initializer of the rights management (AD RMS) module, which is not served anywhere: it
 * would start the RMS SDK in the given mode (unprotect a file, check its protection). Without that SDK the request is
 * refused: the RMS screen closes with RESULT_CANCELED, as when the SDK declines.
 */
package unnamed;

import android.app.Activity;

public class MaaS360DocsCommonSDKInitializer {

    public static final String TAG = "MaaS360DocsCommonSDKInitializer";

    public static final MaaS360DocsCommonSDKInitializer INSTANCE = new MaaS360DocsCommonSDKInitializer();

    public static MaaS360DocsCommonSDKInitializer getInstance() {
        return INSTANCE;
    }

    /**
     * @param mode the screen's mode (MaaS360RMSSDKActivity.Mode: none, unprotect, check protection)
     */
    public void initSDK(Activity activity, Enum<?> mode) {
        FileLogger.logWarning(TAG, "The rights management SDK is not available, refusing mode " + mode);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
