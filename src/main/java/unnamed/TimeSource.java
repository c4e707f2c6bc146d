package unnamed;

/**
 * Gives the current time in milliseconds.
 */
public interface TimeSource {

    long getTime();
}
