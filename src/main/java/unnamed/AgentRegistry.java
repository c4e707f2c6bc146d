package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;

/**
 * The agent's policy for this app: the policy files it hands over, read into the PIM app policy
 * that the rest of the app consults.
 */
public class AgentRegistry {

    public static final String TAG = "AgentRegistry";

    public static volatile PimAppPolicy policy;

    /**
     * Fetches the persona and MDM policy files from the agent when they changed, and reads them
     * with the force-upgrade settings. A policy that can't be read leaves the one read before, or
     * the defaults when there is none.
     */
    public static void initialize() throws MaaS360SDKNotActivatedException {
        Context context = AppContext.getInstance();
        FileLogger.logInfo(TAG, "Refreshing policies from the agent");
        new PolicyManager(true, true).refreshPolicies(context);
        PimAppPolicy loaded = new PimAppPolicy();
        try {
            loaded.populate(context, true);
            policy = loaded;
        } catch (MaaS360SDKNotActivatedException e) {
            throw e;
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Policy could not be read");
            if (policy == null) {
                policy = new PimAppPolicy();
            }
        }
    }

    /**
     * @return the app's policy, or null before it was first read
     */
    public static PimAppPolicy getPolicy() {
        return policy;
    }

    /**
     * @return the Azure app registration the policy names, or null before the policy was read or
     *         when it names none
     */
    public static AuthConfig getCurrent() {
        PimAppPolicy current = policy;
        if (current == null || TextUtils.isEmpty(current.azureClientId)) {
            return null;
        }
        return new AuthConfig(Collections.singletonMap("client_id", current.azureClientId));
    }
}
