/*
 * Declares a logger contract in which each severity has plain-message forms plus variants
 * attaching one value, a Throwable or a pair of values, alongside a varargs formatted call, checks
 * for whether debug, info or trace output is enabled, and the logger's name.
 */
package unnamed;

public interface Logger4 {
    void error(String arg1, Throwable arg2);

    void debug(String arg1, Object arg2);

    void debugThrowable(String arg1, Throwable arg2);

    void info(String arg1, Object arg2);

    void error(String arg1);

    void traceValue(String arg1, Object arg2);

    void verbose(String arg1, Object arg2);

    void info(String arg1);

    void trace(String arg1);

    void debug(String arg1);

    /**
     * The warn and error overloads differ only in the second parameter's static type, so a
     * Throwable held in an Object variable selects the value form.
     */
    void warn(String arg1, Object arg2);

    void warn(String arg1, Throwable arg2);

    String getName();

    void notice(String arg1);

    void fatal(String arg1, Throwable arg2);

    void logDebugPair(String arg1, Object arg2, Object arg3);

    void logErrorPair(String arg1, Object arg2, Object arg3);

    void logInfoPair(String arg1, Object arg2, Object arg3);

    void logWarnPair(String arg1, Object arg2, Object arg3);

    void formatted(String arg1, Object... arg2);

    void infoThrowable(String arg1, Throwable arg2);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();

    void verbosePair(String arg1, Object arg2, Object arg3);
}
