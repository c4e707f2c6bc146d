/*
 * Turns the rows of a message cursor laid out as PROJECTION into MeetingInvite objects. The sender
 * is the first address in fromList, and a row with no parsable address is skipped. A filter
 * compares that first address without regard to case. Bodies are loaded for each message only when
 * includeBodies is set.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the meeting requests of message rows (PROJECTION).
 */
public class InviteParser {

    public static final String[] PROJECTION = new String[] {
            "_id", "accountKey", "fromList", "subject", "meetingInfo", "timeStamp"
    };

    /**
     * The invites of the cursor's rows, with their text when includeBodies; a non-null filter
     * keeps those whose sender's address is the filter.
     */
    public static List<MeetingInvite> parseInvites(Context context, Cursor cursor, boolean includeBodies,
            String filter) {
        List<MeetingInvite> invites = new ArrayList<MeetingInvite>();
        // Rewinds to before the first row, so every row is read whatever the cursor's position
        // was. The cursor ends up past its last row and stays open.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ContactPair[] from = ContactPair.parseList(cursor.getString(2));
            if (from.length == 0) {
                continue;
            }
            // Only the first sender counts. A filter equal to the second address in fromList drops
            // the row.
            if (filter != null && !filter.equalsIgnoreCase(from[0].getAddress())) {
                continue;
            }
            MeetingInvite invite = new MeetingInvite();
            invite.messageId = cursor.getLong(0);
            invite.accountId = cursor.getLong(1);
            invite.sender = from[0];
            invite.subject = cursor.getString(3);
            invite.meetingInfo = cursor.getString(4);
            invite.timeStamp = cursor.getLong(5);
            if (includeBodies) {
                Account2.MessageBodies bodies = Account2.MessageBodies.load(context, invite.messageId);
                // A message without stored bodies gets a null body.
                invite.body = bodies == null ? null : bodies.text;
            }
            invites.add(invite);
        }
        return invites;
    }
}
