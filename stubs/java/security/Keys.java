/*
 * Stands in for the agent SDK's key that the app and the agent share before they agree a secret (the agent is not
 * rebuilt): taken from the agent's settings (stubs/agent.properties, sdkKey).
 */
package security;

import com.zalrenex.maas360.android.control.AgentSettings;

import java.nio.charset.StandardCharsets;

public final class Keys {

    public static byte[] getKey() {
        return AgentSettings.get("sdkKey").getBytes(StandardCharsets.UTF_8);
    }
}
