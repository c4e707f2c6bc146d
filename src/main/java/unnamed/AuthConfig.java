package unnamed;

import java.util.Map;

/**
 * The Azure app registration that the agent's policy names for MSAL sign-in: its configuration
 * (client_id, authority) as MSAL reads it.
 */
public class AuthConfig {

    public final Map<String, String> config;

    public AuthConfig(Map<String, String> config) {
        this.config = config;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
