package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the agent's account setup leaves behind, kept in shared preferences so they survive a
 * restart: the account flag says whether the agent's mail account is configured.
 */
public class SetupFlags {
    private static final String PREFS_NAME = "email_setup_flags";
    private static final String KEY_ACCOUNT = "accountConfigured";

    public static SharedPreferences getPrefs() {
        return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setAccountFlag(boolean configured) {
        getPrefs().edit().putBoolean(KEY_ACCOUNT, configured).commit();
    }

    /**
     * Clears every flag.
     */
    public static void reset() {
        getPrefs().edit().clear().commit();
    }
}
