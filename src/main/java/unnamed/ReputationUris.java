package unnamed;

import android.net.Uri;

/**
 * The tables of the agent's mtdprovider: URL reputation requests and their verdicts, and the
 * security events apps report.
 */
public final class ReputationUris {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.mtdprovider";

    public static final Uri REPUTATION_URI = Uri.parse("content://" + AUTHORITY + "/reputation");

    public static final Uri SECURITY_EVENTS_URI = Uri.parse("content://" + AUTHORITY + "/securityEvents");
}
