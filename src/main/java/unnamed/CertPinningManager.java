package unnamed;

import android.content.Context;

/**
 * Whether the agent has this app pin the certificates of its servers; kept in the app's
 * preferences, so it holds from one start to the next.
 */
public class CertPinningManager {

    public static final String PREFERENCES = "cert_pinning";

    public static final CertPinningManager instance = new CertPinningManager();

    public static CertPinningManager getInstance() {
        return instance;
    }

    public void enable(Context context) {
        setEnabled(context, true);
    }

    public void disable(Context context) {
        setEnabled(context, false);
    }

    public final void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", enabled).apply();
    }
}
