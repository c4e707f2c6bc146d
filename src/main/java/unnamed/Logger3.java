/*
 * Declares a logger with level-named methods that take fixed numbers of arguments. The level
 * getters default to Logger8.NOOP and logWithDetails defaults to doing nothing, so an
 * implementation need only supply the abstract methods.
 */
package unnamed;

public interface Logger3 {

    <MF extends Owner> MF getFactory();

    String getName();

    void trace(String msg, Object arg);

    void debug(String msg, Object arg1, Object arg2);

    void info(String msg);

    void warn(String msg, Object arg1, Object arg2);

    void error(String msg, Object arg);

    void fatal(String msg, Object arg);

    void log(String msg);

    void logThrowable(String msg, Throwable error);

    void warnWith(String msg, Object arg1, Object arg2, Object arg3);

    void errorWith(String msg, Object arg1, Object arg2, Object arg3);

    default Logger8 getRootLevel() {
        return Logger8.NOOP;
    }

    default Logger8 getLevel() {
        return Logger8.NOOP;
    }

    default Logger8 getMarkerLevel() {
        return Logger8.NOOP;
    }

    /**
     * Takes the full call-site data but discards it unless an implementation overrides this
     * method.
     */
    default void logWithDetails(Dispatcher dispatcher,
                                Node marker, String fqcn, StackTraceElement stackTraceElement, FormattedError error, Throwable throwable) {
        // no-op
    }

}
