package unnamed;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;

/**
 * The checks of the device the app runs on, as the agent made them.
 */
public final class EnvironmentChecks {

    /**
     * Whether the agent found the device compromised (rooted).
     */
    public static boolean isCompromised() {
        MaaS360DeviceSecurityInfo info = AgentAppInfo.getSecurityInfo();
        return info != null && info.isDeviceRooted();
    }
}
