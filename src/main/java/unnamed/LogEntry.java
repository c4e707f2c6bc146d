package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One queued piece of log text. Ordinary entries take ids counting up from 0, so they never carry
 * the negative ids of the writer's marker entries.
 */
public class LogEntry {
    public static final AtomicLong nextId = new AtomicLong();

    public final long id;
    public String message;

    public LogEntry(long id, String message) {
        this.id = id;
        this.message = message;
    }

    public static LogEntry create(String message) {
        return new LogEntry(nextId.getAndIncrement(), message);
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
