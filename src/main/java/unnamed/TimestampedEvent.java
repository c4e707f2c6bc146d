package unnamed;

/**
 * A request queued for a mailbox's sync task (see EasSyncTask.enqueueRequest), handled on the task's
 * thread before its next sync. timeMillis is the value the request was made with: a time, or the id
 * of the item it is about.
 */
public class TimestampedEvent {

    public final long timeMillis;

    public TimestampedEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
