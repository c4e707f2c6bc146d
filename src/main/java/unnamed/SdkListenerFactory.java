package unnamed;

/**
 * Builds the listener through which the agent's first-party events reach the app.
 */
public class SdkListenerFactory {

    public static MaaSListener create() {
        return ActivationListener.getInstance();
    }
}
