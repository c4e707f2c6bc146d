package unnamed;

/**
 * The server refused a Ping's heartbeat interval; heartbeat is the nearest interval (seconds) it
 * accepts.
 */
public class HeartbeatIntervalException extends Exception {
    public static final long serialVersionUID = 1L;

    public final int heartbeat;

    public HeartbeatIntervalException(int heartbeat) {
        super("Heartbeat interval out of range; server allows " + heartbeat);
        this.heartbeat = heartbeat;
    }
}
