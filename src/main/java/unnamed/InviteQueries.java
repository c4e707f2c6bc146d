package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The invites waiting for an answer: meeting requests in an inbox that were not answered yet,
 * each read from its message's meeting info and matched with the calendar event the sync stored
 * for it (by the meeting's UID in the owner's calendars).
 */
public class InviteQueries {
    public static final String TAG = "InviteQueries";

    /** Column order matters: getInvites reads these positions. */
    public static final String[] INVITE_PROJECTION = new String[] {
            "_id", "meetingInfo", "accountKey", "mailboxKey", "fromList", "subject", "conversationId",
            "icsFileMeeting"
    };

    public static final String INVITE_SELECTION =
            "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0)";

    private static final String[] EVENT_PROJECTION = new String[] {"_id", "calendar_id", "displayColor"};

    /**
     * Reads the invites of the message rows (INVITE_PROJECTION) from the cursor's first row on;
     * the cursor stays open. todayOnly keeps the meetings of today, fromAddress those of one sender.
     */
    public static List<InviteItem> getInvites(Context context, Cursor cursor, boolean todayOnly, String fromAddress) {
        List<InviteItem> invites = new ArrayList<InviteItem>();
        List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);
        Map<String, Boolean> seen = new HashMap<String, Boolean>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String meetingInfo = cursor.getString(1);
            if (meetingInfo == null) {
                continue;
            }
            ICalBuilder meeting = new ICalBuilder(meetingInfo);
            String start = meeting.getValue("DTSTART");
            if (start == null) {
                continue;
            }
            InviteItem invite = new InviteItem();
            invite.messageId = cursor.getLong(0);
            invite.accountId = cursor.getLong(2);
            invite.mailboxId = cursor.getLong(3);
            invite.account = EmailAccount.findById(invite.accountId, accounts);
            ContactPair[] from = ContactPair.parseList(cursor.getString(4));
            invite.sender = from.length > 0 ? from[0].toFriendly() : meeting.getValue("ORGMAIL");
            invite.sendAddress = meeting.getValue("ORGMAIL");
            if (fromAddress != null && !containsAddress(from, fromAddress)) {
                continue;
            }
            invite.title = meeting.getValue("TITLE");
            if (TextUtils.isEmpty(invite.title)) {
                invite.title = cursor.getString(5);
            }
            invite.location = meeting.getValue("LOC");
            invite.startMillis = CollectionUtils.parseDateTime(start);
            String end = meeting.getValue("DTEND");
            invite.endMillis = end == null ? invite.startMillis : CollectionUtils.parseDateTime(end);
            invite.allDay = "1".equals(meeting.getValue("ALLDAY"));
            invite.rrule = meeting.getValue("RRULE");
            invite.recurrent = invite.rrule != null;
            invite.uid = meeting.getValue("UID");
            invite.conversationMessage = !cursor.isNull(6) && cursor.getLong(6) > 0;
            invite.skipDialog = cursor.getInt(7) == 1;
            if (todayOnly && !DateUtils.isToday(invite.startMillis)) {
                continue;
            }
            // Messages come newest first: an older request for the same meeting is left out.
            if (invite.uid != null) {
                if (seen.containsKey(invite.uid)) {
                    continue;
                }
                seen.put(invite.uid, true);
            }
            invite.allEmailIds = new ArrayList<String>();
            if (invite.account != null) {
                invite.allEmailIds.add(invite.account.emailAddress);
                findEvent(context, invite);
            }
            invites.add(invite);
        }
        return invites;
    }

    private static boolean containsAddress(ContactPair[] addresses, String address) {
        for (ContactPair a : addresses) {
            if (address.equalsIgnoreCase(a.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The meeting's event in the account's calendars (its UID is the event's sync_data2).
     */
    private static void findEvent(Context context, InviteItem invite) {
        if (invite.uid == null) {
            return;
        }
        Cursor c = context.getContentResolver().query(CalendarProviderUris.EventsTable.CONTENT_URI, EVENT_PROJECTION,
                "sync_data2=? AND ownerAccount=? AND deleted=0",
                new String[] {invite.uid, invite.account.emailAddress}, null);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                invite.eventId = c.getLong(0);
                invite.calendarId = c.getLong(1);
                invite.color = c.isNull(2) ? -1 : c.getInt(2);
            }
        } finally {
            c.close();
        }
    }
}
