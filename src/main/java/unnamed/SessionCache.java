package unnamed;

/**
 * Told when a session starts and stops (wall-clock and uptime millis) and when it reaches a mark.
 */
public interface SessionCache {

    void recordStart(long timeStarted, long uptimeStarted);

    void recordStop(long timeStarted, long uptimeStarted);

    void recordMark(long uptimeReached);
}
