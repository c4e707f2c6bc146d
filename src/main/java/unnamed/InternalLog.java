package unnamed;

/**
 * Logs the logging setup's own problems, before any logger exists: to the standard error stream.
 */
public final class InternalLog {

    public static void log(String message, Throwable t) {
        System.err.println(message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
