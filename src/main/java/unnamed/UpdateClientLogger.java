package unnamed;

/**
 * The update client's logger: its messages under its tag, in the app's log.
 */
public class UpdateClientLogger {
    public final String tag;

    public UpdateClientLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        FileLogger.logInfo(tag, message);
    }
}
