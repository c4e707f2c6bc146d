package unnamed;

/**
 * A meeting request received by mail and not yet answered.
 */
public class MeetingInvite {
    public long messageId;
    public long accountId;
    public ContactPair sender;
    public String subject;
    public String meetingInfo;
    public long timeStamp;
    /** The message text, when the bodies were asked for */
    public String body;
}
