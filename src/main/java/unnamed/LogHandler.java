package unnamed;

/**
 * Each log method returns true when it handled the message, and false when it did not. logEvent
 * returns nothing. The sender, receiver, message and parameters are passed as given.
 */
public interface LogHandler extends Logger3 {

    /**
     * Log with five arguments
     * @return true if we handled this log
     */
    boolean logWithFiveArgs(final Dispatcher sender, final Node receiver, final String message, final Object param1, final Object param2, final Object param3, final Object param4, final Object param5);

    /**
     * Error with Throwable
     */
    boolean logThrowable(final Dispatcher sender, final Node receiver, final String message, final Throwable thrown);

    /**
     * Logs an object message with a Throwable
     */
    boolean logObjectThrowable(final Dispatcher sender, final Node receiver, final Object message, final Throwable thrown);

    /**
     * Prints message with one argument
     */
    boolean logWithArg(final Dispatcher sender, final Node receiver, final String message, final Object param);

    /**
     * Prints message with two arguments
     */
    boolean logWithTwoArgs(final Dispatcher sender, final Node receiver, final String message, final Object param1, final Object param2);

    /**
     * Prints message with three arguments
     */
    boolean logWithThreeArgs(final Dispatcher sender, final Node receiver, final String message, final Object param1, final Object param2, final Object param3);

    /**
     * Logs an event with a Throwable
     */
    void logEvent (final String fqcn, final Dispatcher sender, final Node node, FormattedError event, Throwable t);
}
