package unnamed;

/**
 * An answer to a meeting request queued for the mailbox's sync task: responseType 1 accepts,
 * 2 accepts tentatively, 3 declines; with sendResponse the organizer gets a reply carrying body.
 */
public class MeetingResponseRequest extends TimestampedEvent {
    public final long messageId;
    public final int responseType;
    public final boolean sendResponse;
    public final String body;

    public MeetingResponseRequest(long messageId, int responseType, boolean sendResponse, String body) {
        super(System.currentTimeMillis());
        this.messageId = messageId;
        this.responseType = responseType;
        this.sendResponse = sendResponse;
        this.body = body;
    }
}
