package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The Azure AD app registration the agent's policy gives the app, in the form MSAL's configuration
 * takes it (client_id).
 */
public class AuthConfig {

    public final Map<String, String> config = new HashMap<String, String>();

    public AuthConfig(PimAppPolicy policy) {
        config.put("client_id", policy.getAzureClientId());
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
