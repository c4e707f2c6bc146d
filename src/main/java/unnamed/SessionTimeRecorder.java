package unnamed;

/**
 * Keeps the times of the current session: when it started and stopped (wall clock and uptime)
 * and when it last reached a mark.
 */
public class SessionTimeRecorder {

    public static long startTime;
    public static long startUptime;
    public static long stopTime;
    public static long stopUptime;
    public static long markTime;

    public static synchronized void recordStart(long time, long uptime) {
        startTime = time;
        startUptime = uptime;
    }

    public static synchronized void recordStop(long time, long uptime) {
        stopTime = time;
        stopUptime = uptime;
    }

    public static synchronized void recordMark(long time) {
        markTime = time;
    }
}
