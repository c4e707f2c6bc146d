package unnamed;

import java.util.ArrayList;

/**
 * One invite waiting for an answer, as the invites list shows it: the meeting read from the
 * message's meeting info, and the calendar event it stands for when the sync has stored one.
 */
public class InviteItem {
    public long messageId;
    public long accountId;
    public long mailboxId;
    public EmailAccount account;
    public String title;
    public String sender;
    public String location;
    public long startMillis;
    public long endMillis;
    public boolean allDay;
    public String rrule;
    public boolean recurrent;
    public String uid;
    /** The address the answer goes to: the organizer's. */
    public String sendAddress;
    public boolean conversationMessage;
    /** Meetings from an .ics file are answered at once, without the response dialog. */
    public boolean skipDialog;
    /** The account's addresses, by which the user is found among the attendees. */
    public ArrayList<String> allEmailIds;
    /** The event's calendar color, -1 for none. */
    public int color = -1;
    /** The calendar event of the meeting, -1 when there is none yet. */
    public long eventId = -1;
    public long calendarId = -1;
}
