package unnamed;

/**
 * A calendar attachment to download, queued for the account's EWS sync task.
 */
public class AccountInfo extends TimestampedEvent {
    public final Account2.CalendarAttachment calendarAttachment;

    public AccountInfo(Account2.CalendarAttachment calendarAttachment) {
        super(System.currentTimeMillis());
        this.calendarAttachment = calendarAttachment;
    }
}
