package unnamed;

/**
 * The agent's policy for this app, as the policy files it hands over.
 */
public class AgentRegistry {

    public static final String TAG = "AgentRegistry";

    /**
     * Fetches the persona and MDM policy files from the agent when they changed.
     */
    public static void initialize() {
        FileLogger.logInfo(TAG, "Refreshing policies from the agent");
        new PolicyManager(true, true).refreshPolicies(AppContext.getInstance());
    }
}
