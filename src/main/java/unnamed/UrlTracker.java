package unnamed;

/**
 * Hands the agent's reputation verdicts to the phishing checker as they come in.
 */
public class UrlTracker implements ReputationListener {

    public static final String TAG = "UrlTracker";

    @Override
    public void onReputationChanged() {
        PhishingChecker.getInstance(AppContext.getContext()).onReputationResultReceived();
    }

    /**
     * The security events are the app's reports to the agent: the agent's changes to them need
     * nothing from the app.
     */
    @Override
    public void onSecurityEventsChanged() {
        FileLogger.logDebug(TAG, "MTD: security events changed");
    }
}
