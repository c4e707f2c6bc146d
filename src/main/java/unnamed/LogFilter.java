package unnamed;

/**
 * Rewrites the text of a log entry before it is written, e.g. to mask values in it.
 */
public interface LogFilter {
    String apply(String message);
}
