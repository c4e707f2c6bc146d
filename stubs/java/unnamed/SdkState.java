/*
 * Stands in for the agent SDK's state of this app (see SdkClient): what the agent enabled for it, here whether app
 * analytics may be collected (stubs/agent.properties, appAnalyticsEnabled).
 */
package unnamed;

import com.zalrenex.maas360.android.control.AgentSettings;

public class SdkState {

    public static final SdkState INSTANCE = new SdkState();

    public static SdkState getInstance() {
        return INSTANCE;
    }

    public boolean isAppAnalyticsEnabled() {
        return Boolean.parseBoolean(AgentSettings.get("appAnalyticsEnabled"));
    }
}
