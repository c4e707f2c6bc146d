package unnamed;

/**
 * Reports a state the code did not expect but gets over (bad data from the server, say): it is
 * logged as an error with the stack where it was found.
 */
public class ErrorReporter {

    public static final String TAG = "ErrorReporter";

    public static void report(String message) {
        FileLogger.logError(TAG, new IllegalStateException(message), message);
    }
}
