package unnamed;

/**
 * Told by the SDK when an activation attempt ends, before the listener hears the outcome.
 */
public class ActivationCallback {

    public void onActivated() {
        AppContext.setActivationInProgress(false);
    }

    public void onActivationFailed(ActivationStatus status, String reason) {
        FileLogger.logInfo(SdkActivator.LOG_TAG, "Activation attempt ended: " + status.name());
        AppContext.setActivationInProgress(false);
    }
}
