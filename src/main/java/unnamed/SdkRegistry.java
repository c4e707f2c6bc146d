package unnamed;

/**
 * Holds the SDK configuration the app registered once it was initialized.
 */
public class SdkRegistry {

    public static final SdkRegistry INSTANCE = new SdkRegistry();

    public volatile DefaultSdkConfig config;

    public static SdkRegistry getInstance() {
        return INSTANCE;
    }

    public void register(DefaultSdkConfig config) {
        this.config = config;
    }

    public DefaultSdkConfig getConfig() {
        return config;
    }
}
