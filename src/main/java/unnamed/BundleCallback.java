package unnamed;

import android.os.Bundle;

/**
 * Callback receiving either an error code or a result Bundle.
 */
public interface BundleCallback {

    /**
     * Called with an error code.
     *
     * @param errorCode
     */
    void onErrorCode(int errorCode);

    /**
     * Called with a result Bundle.
     *
     * @param bundle
     */
    void onBundleReceived(Bundle bundle);

}
