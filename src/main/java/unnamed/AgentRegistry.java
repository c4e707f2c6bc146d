package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;

import java.util.Collections;

/**
 * The agent's policy for this app: the policy files it hands over, read into the PIM app policy
 * that the rest of the app consults.
 */
public class AgentRegistry {

    public static final String TAG = "AgentRegistry";

    public static volatile PimAppPolicy policy;

    public static final AgentRegistry INSTANCE = new AgentRegistry();

    /**
     * @return the agent's container as it stands for this app, or null while the agent has not
     *         activated the app
     */
    public static AgentRegistry getInstance() {
        return AgentAppInfo.isSdkActivated() ? INSTANCE : null;
    }

    /**
     * Whether the agent keeps the app behind its container lock.
     */
    public boolean isActive() {
        try {
            return AccountAuthStore.getInstance(false).isContainerLockEnabled();
        } catch (MaaS360SDKNotActivatedException e) {
            return false;
        }
    }

    /**
     * Whether the agent's policy lets documents be printed.
     */
    public boolean isPrintEnabled() {
        MaaS360Policy agentPolicy = AgentAppInfo.getSecurityPolicy();
        return agentPolicy != null && agentPolicy.isPrintAllowed();
    }

    /**
     * Whether the agent's policy lets documents be shared as files.
     */
    public boolean isShareFileAllowed() {
        MaaS360Policy agentPolicy = AgentAppInfo.getSecurityPolicy();
        return agentPolicy != null && agentPolicy.isShareFileAllowed();
    }

    /**
     * Whether the container is locked now; a state that can't be read counts as locked.
     */
    public boolean isContainerLocked() {
        try {
            return AccountAuthStore.getInstance(false).isContainerLocked();
        } catch (MaaS360SDKNotActivatedException e) {
            return true;
        }
    }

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
