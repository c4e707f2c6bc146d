package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

/**
 * The agent this app is activated with, as the SDK reported it on activation.
 */
public class AgentAppInfo {

    /**
     * Null until an activation succeeds.
     */
    public static volatile AgentAppInfo current;

    public final String maaS360PackageName;
    public final int version;

    /**
     * The device's security state as the agent reported it with the activation.
     */
    public final MaaS360DeviceSecurityInfo securityInfo;

    public AgentAppInfo(String maaS360PackageName, int version, MaaS360DeviceSecurityInfo securityInfo) {
        this.maaS360PackageName = maaS360PackageName;
        this.version = version;
        this.securityInfo = securityInfo;
    }

    public static void setAgentInfo(AgentAppInfo info) {
        current = info;
    }

    public static boolean isSdkActivated() {
        return current != null;
    }

    public static boolean isActivated() {
        return isSdkActivated();
    }

    public static AgentAppInfo getInstance() {
        return current;
    }

    public static AgentAppInfo getAgentInfo() throws AuthException2 {
        AgentAppInfo info = current;
        if (info == null) {
            throw new MaaS360SDKNotActivatedException();
        }
        return info;
    }

    public static int getAgentVersion() throws AuthException2 {
        return getAgentInfo().version;
    }

    /**
     * The device as the agent knows it (its CSN among others).
     */
    public static MaaS360Context getDeviceInfo() throws AuthException2 {
        return AccountAuthStore.getInstance(false).getMaaS360Context();
    }

    public String getMaaS360PackageName() {
        return maaS360PackageName;
    }

    public boolean isDeviceRooted() {
        return securityInfo != null && securityInfo.isDeviceRooted();
    }
}
