package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Sends notices to the agent through its first-party data provider.
 */
public class AgentNotifier {

    public static final Uri PROVIDER_URI =
            Uri.parse("content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider");

    /**
     * @throws IllegalStateException when the agent did not take the notice
     */
    public static void send(UpgradeNotice notice) {
        Bundle extras = new Bundle();
        extras.putStringArray("args", notice.args);
        Bundle reply = AppContext.getInstance().getContentResolver().call(PROVIDER_URI, "UPGRADE_NOTICE",
                AppContext.getInstance().getPackageName(), extras);
        if (reply == null) {
            throw new IllegalStateException("Agent did not take the upgrade notice");
        }
    }
}
