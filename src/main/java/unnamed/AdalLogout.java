package unnamed;

import android.content.Context;

import com.microsoft.aad.adal.DefaultTokenCacheStore;

/**
 * Signs the user out of ADAL: every cached token goes.
 */
public class AdalLogout {
    public static final String TAG = "AdalLogout";
    public final Context context;

    public AdalLogout(Context context) {
        this.context = context;
    }

    public void logout() {
        FileLogger.logInfo(TAG, "Removing ADAL tokens");
        new DefaultTokenCacheStore(context).removeAll();
    }
}
