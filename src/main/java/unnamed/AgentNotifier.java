package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Sends notices to the agent through its first-party data provider.
 */
public class AgentNotifier {

    public static final Uri PROVIDER_URI =
            Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider");

    /** Whether the app's data upgrade completed; the next notice tells the agent. */
    public static volatile boolean upgradeComplete;

    /**
     * @throws AuthException2 when the app has no SDK client to speak to the agent
     */
    public static void setUpgradeComplete(boolean complete) throws AuthException2 {
        AccountAuthStore.getInstance(true);
        upgradeComplete = complete;
    }

    /**
     * @throws IllegalStateException when the agent did not take the notice
     */
    public static void send(UpgradeNotice notice) {
        Bundle extras = new Bundle();
        extras.putStringArray("args", notice.args);
        extras.putBoolean("upgradeComplete", upgradeComplete);
        Bundle reply = AppContext.getInstance().getContentResolver().call(PROVIDER_URI, "UPGRADE_NOTICE",
                AppContext.getInstance().getPackageName(), extras);
        if (reply == null) {
            throw new IllegalStateException("Agent did not take the upgrade notice");
        }
    }
}
