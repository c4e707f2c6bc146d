/*
 * Stands in for the agent SDK's client (the managing agent's library, not served anywhere): activate() hands the
 * app's activation request to the agent's stand-in (AccountAuthStore.answer, from stubs/agent.properties) and reports
 * the outcome through the app's own SdkActivationRetrier, ActivationCallback and MaaSListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class SdkClient {

    public static void activate(Context context, String developerKey, String appId, MaaSListener listener,
            ActivationCallback callback, Bundle options, boolean firstParty) {
        AccountAuthStore store = new AccountAuthStore(context, developerKey, appId, listener, callback);
        AccountAuthStore.instance = store;
        SdkActivationRetrier.getInstance().activate(store);
    }
}
