/*
 * Stands in for the docs SDK's opener of rights-protected messages (.rpmsg), which is not served anywhere: it would
 * sign the user in to the rights management service (the given authority, redirect, proxy), have the RMS SDK decrypt
 * the file and hand back its content with the user's rights. Without that SDK nothing can be decrypted: every request
 * is refused through the callback's failure, as when the service declines. Like the SDK, which works through the
 * activity, it answers on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class RpmsgManager {

    public static final String TAG = "RpmsgManager";

    public static final RpmsgManager INSTANCE = new RpmsgManager();

    public static RpmsgManager getInstance() {
        return INSTANCE;
    }

    public void openRpmsg(Context context, Activity activity, RpmsgDetails details, final StreamCallback callback,
            String authority, boolean openRpmsgEnabled, boolean forceRefresh, boolean useMsal, String redirectUri,
            String emailAddress, boolean embedded, Map<String, String> proxy) {
        FileLogger.logWarning(TAG, "The rights management SDK is not available, refusing " + details.fileName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
