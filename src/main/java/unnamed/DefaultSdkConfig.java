package unnamed;

/**
 * The SDK features this app uses: single sign-on through the agent, and the rooted-device
 * restriction.
 */
public class DefaultSdkConfig {

    public static final DefaultSdkConfig INSTANCE = new DefaultSdkConfig();

    public static DefaultSdkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSsoEnabled() {
        return true;
    }

    public boolean isRootRestrictionEnabled() {
        return true;
    }
}
