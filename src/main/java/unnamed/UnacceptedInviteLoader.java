/*
 * Collects calendar invites received by email that have not been answered, as display-ready
 * instances within a time window. Matching messages are read newest first and parsed by
 * ICalBuilder, and only the newest message per meeting UID is kept. Each survivor is then filtered
 * by the search text, by whether its account's primary calendar is visible, and by whether the
 * meeting already exists in the calendar. Recurring meetings are expanded into one instance per
 * occurrence in the window. Calendar visibility and color are cached per owner account for the
 * length of one call.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnacceptedInviteLoader {

   public static final String TAG = "tE0";

   /**
    * The column order fixes the indexes read in the loop: 0 is the id, 1 the calendar text, 2 the
    * account and 3 the mailbox.
    */
   public static final String[] INVITE_PROJECTION = new String[] {
      "_id",           // 0
      "meetingInfo",   // 1
      "accountKey",    // 2
      "mailboxKey",    // 3
   };

   /**
    * Only the id is needed when checking whether a calendar event already exists.
    */
   public static final String[] ID_PROJECTION = new String[] { "_id" };


   /**
    * True when the two intervals do not overlap, with touching ends counted as overlap. The test
    * is symmetric, so callers may pass either pair first: range [100,200] overlaps event [200,300]
    * but not event [201,300].
    */
   public static boolean isOutsideRange(long eventStartMillis, long eventEndMillis, long startMillis, long endMillis) {
      return eventStartMillis > endMillis || eventEndMillis < startMillis;
   }


   /**
    * Loads unaccepted invites in the calendar.
    *
    * @param context context
    * @param startMillis start time in UTC millis
    * @param endMillis end time in UTC millis
    * @param query search string or null
    * @param maxInvites max invites to load or -1 for no limit
    * @return invites in order of latest received first
    */
   public static List<UnacceptedInviteInstance> loadUnacceptedInvites(Context context, long startMillis,
         long endMillis, String query, int maxInvites) {
      FileLogger.logDebug(TAG, "Loading unaccepted invites from start=" + startMillis + " to end=" + endMillis +
            " query=" + query);

      // Fetched once, then searched for each row to turn the account id into its email address.
      List<EmailAccount> accounts = EmailAccount.getAllAccounts(context);

      List<UnacceptedInviteInstance> invites = new ArrayList<>();

      // Per-owner cache filled on the first lookup, so later invites from the same account skip
      // the calendar query.
      Map<String,Integer> accountColMap = new HashMap<>();
      Map<String,Boolean> accountVisMap = new HashMap<>();
      // UIDs already seen; because rows arrive newest first, only the latest message for each
      // meeting is used.
      Set<String> processed = new HashSet<>();
      // Selects messages with flag bit 4 set and inviteResponse other than 1, in type-0 mailboxes
      // of accounts whose lowercased server name contains a fixed substring, newest first.
      Cursor cursor = context.getContentResolver().query(
            Account2.EmailMessage2.CONTENT_URI,
            INVITE_PROJECTION,
            "(flags & 4) != 0 AND inviteResponse != 1 AND mailboxKey IN (SELECT _id FROM Mailbox WHERE type=0) AND accountKey IN (SELECT _id FROM Account WHERE lower(serverName) LIKE '%lotus%' )",
            null, "timeStamp DESC");

      // A failure inside a row is caught below and skips only that invite. Any other failure ends
      // the scan and returns what was collected; a null cursor throws here and yields an empty
      // list.
      try {
         while (cursor.moveToNext()) {
            try {
            long messageId = cursor.getLong(0);
            String iCal = cursor.getString(1);
            long accountId = cursor.getLong(2);
            String ownerAccount = EmailAccount.findById(accountId, accounts).emailAddress;
            long mailboxId = cursor.getLong(3);

            // Parse the invite message
            ICalBuilder invite = new ICalBuilder(iCal);
            String meetingUid = invite.getProperty("UID");
            String startTime  = invite.getProperty("DTSTART");
            if (meetingUid != null && processed.contains(meetingUid)) {
               FileLogger.logDebug(TAG, new String[] { "Inbox invite with uid=" + meetingUid + " startTime=" + startTime +
                     " has already been added. Older update not added." });
               continue;
            }
            // The UID is recorded before the start-time, search and visibility filters run, so
            // older copies of a meeting are dropped even when the newest copy is itself rejected.
            if (meetingUid != null) processed.add(meetingUid);

            if (startTime == null) {
               // No start time exists. continue.
               continue;
            }
            long eventStartMillis = CollectionUtils.parseDateTime(startTime);
            String tz = invite.getProperty("TIMEZONE");
            String allDay = invite.getProperty("ALLDAY");
            String location = invite.getProperty("LOC");
            String endTime = invite.getProperty("DTEND");
            String title = invite.getProperty("TITLE");
            String rrule = invite.getProperty("RRULE");

            String instanceType = invite.getProperty("INSTANCE_TYPE");
            String originalDtStart = invite.getProperty("ORIGINAL_DTSTART");
            String organizer = invite.getProperty("ORGMAIL");
            String description = invite.getProperty("DESCRIPTION");
            long eventEndMillis = CollectionUtils.parseDateTime(endTime);
            // The duration is derived only when DTEND is present; otherwise it stays 0 for the end
            // fallback below.
            long duration = 0;
            if (endTime != null) {
               duration = eventEndMillis - eventStartMillis;
            }

            if (query != null) {
               // Lowercased on every row; calls after the first leave it unchanged.
               query = query.toLowerCase();
            }

            // A null or empty query matches everything; otherwise the invite is kept on a
            // case-insensitive substring match in its location, title or description.
            boolean searchQueryMatched = TextUtils.isEmpty(query);
            if (!searchQueryMatched) {
               searchQueryMatched = !TextUtils.isEmpty(location) && location.toLowerCase().contains(query);
            }
            if (!searchQueryMatched) {
               searchQueryMatched = !TextUtils.isEmpty(title) && title.toLowerCase().contains(query);
            }
            if (!searchQueryMatched) {
               searchQueryMatched = !TextUtils.isEmpty(description) && description.toLowerCase().contains(query);
            }
            if (!searchQueryMatched) {
               continue;
            }
            boolean visible;
            int color;
            if (accountVisMap.containsKey(ownerAccount)) {
               visible = accountVisMap.get(ownerAccount);
               color = accountColMap.get(ownerAccount);
            } else {
               Cursor c = null;
               try {
                  c = context.getContentResolver().query(
                        CalendarProviderUris.CalendarsTable.CONTENT_URI,
                        new String[] { "visible", "calendar_color" },
                        "ownerAccount=? AND isPrimary=?",
                        new String[] {
                              ownerAccount, "1"
                        },
                        null
                  );

                  // With no primary calendar the invite is skipped, and the finally still closes
                  // c. Nothing is cached in that case, so the query repeats for the account's next
                  // invite.
                  if (c.getCount() == 0) continue;
                  c.moveToFirst();
                  // Visibility is true only when the stored integer is exactly 1.
                  visible = (c.getInt(0) == 1);
                  color = c.getInt(1);
                  accountVisMap.put(ownerAccount, visible);
                  accountColMap.put(ownerAccount, color);
               } finally {
                  if (c != null) c.close();
               }
            }

            if (!visible) {
               // Our current account is hidden. Ignore this invite.
               continue;
            }

            // Check if this invite already exists in the calendar
            if (!TextUtils.isEmpty(meetingUid)) {
               // Types 0 and 1, or a missing type with no original start, are checked by UID. Type
               // 3, or a missing type with an original start, goes to the exception branch. Any
               // other type is not checked.
               if (TextUtils.equals(instanceType, "0") ||
                     TextUtils.equals(instanceType, "1") ||
                     (instanceType == null  && originalDtStart == null)) {
                  // Single meeting OR recurring master
                  FileLogger.logDebug(TAG, "Single meeting or recurring master.");
                  // A positive value from the events query, matching UID and owner and not
                  // deleted, means the meeting is already in the calendar.
                  long count = CollectionUtils.getFirstRowLong(context, CalendarProviderUris.EventsTable.CONTENT_URI,
                        ID_PROJECTION, "sync_data2=? AND ownerAccount=? AND deleted!= ?",
                        new String[] { meetingUid, ownerAccount, "1" }, null, 0, -1);
                  if (count > 0) {
                     FileLogger.logDebug(TAG, new String[] { "Inbox invite with uid=" + meetingUid +
                           " already exists in calendar."});
                     continue;
                  }
               } else if (
                     TextUtils.equals(instanceType, "3") ||
                     (instanceType == null && originalDtStart != null)) {
                  // Exception
                  FileLogger.logDebug(TAG, "Exception.");
                  // A UID with this prefix but fewer than 40 characters throws from substring, and
                  // the row's catch then skips only this invite.
                  if (meetingUid.startsWith("040000008200E00074C5B7101A82E008")) {
                     // Zero the eight characters that follow the prefix
                     meetingUid = "040000008200E00074C5B7101A82E00800000000" + meetingUid.substring(40);
                  }
                  long count = CollectionUtils.getFirstRowLong(context, CalendarProviderUris.EventsTable.CONTENT_URI, ID_PROJECTION,
                        "sync_data2=? AND ownerAccount=? AND deleted!= ?",
                        new String[] { meetingUid, ownerAccount, "1" }, null, 0, -1);
                  if (count > 0) {
                     FileLogger.logDebug(TAG, new String[] { "Inbox invite with uid=" + meetingUid +
                           " already exists in calendar."});
                     continue;
                  }
               }
            }

            // Fallback end: a start of 1000 with a parsed end of 0 gives a duration of -1000,
            // raised to 0, so the end becomes 1000 and the event has zero length.
            if (eventEndMillis <= 0) {
               eventEndMillis = eventStartMillis + Math.max(duration, 0);
            }
            // Recomputed from the final end so that every recurring instance copies the same span.
            duration = eventEndMillis - eventStartMillis;

            if (rrule != null) { // Recurring event
               RecurrenceProcessor recurrenceProcessor = new RecurrenceProcessor();
               RecurrenceRule recurrenceRule;
               recurrenceRule = new RecurrenceRule(rrule, null, null, null);
               // Keeps -1 when the rule has no recurrence, the same value that non-recurring
               // invites get.
               long seriesEndTimeMillis = -1;

               if (recurrenceRule.hasRecurrence()) {
                  // Expansion runs in UTC from the event start, asking the processor only for
                  // occurrences within [startMillis, endMillis].
                  Time recurrenceStartTime = new Time("UTC");
                  recurrenceStartTime.set(eventStartMillis);
                  recurrenceStartTime.normalize(true);
                  seriesEndTimeMillis = recurrenceProcessor.getLastOccurrence(recurrenceStartTime, recurrenceRule);

                  // Generate recurring event instances using the recurrence rule
                  long[] recurringEventTimes = recurrenceProcessor.expand(recurrenceStartTime,
                        recurrenceRule, startMillis, endMillis);

                  for (long recurringEventTime : recurringEventTimes) {
                     // Calculate end time
                     long recurringEventEndTime = recurringEventTime + duration;

                     if (isOutsideRange(startMillis, endMillis, recurringEventTime, recurringEventEndTime)) {
                        continue;
                     }

                     // Each occurrence becomes its own entry with the same message id, so one
                     // message can yield several invites.
                     UnacceptedInviteInstance invite1 = new UnacceptedInviteInstance(
                           messageId, accountId, mailboxId, title,
                           recurringEventTime, recurringEventEndTime, location, rrule, allDay, organizer,
                           tz, seriesEndTimeMillis,
                           color, ownerAccount);

                     invites.add(invite1);
                     FileLogger.logDebug(TAG, "Added recurring unaccepted invite instance " + invite1);
                  }
               } else {
                  // A rule without any recurrence is handled like a single event but keeps its
                  // rule text.
                  if (isOutsideRange(startMillis, endMillis, eventStartMillis, eventEndMillis)) {
                     continue;
                  }
                  UnacceptedInviteInstance invite2 = new UnacceptedInviteInstance(messageId, accountId, mailboxId, title,
                        eventStartMillis, eventEndMillis, location, rrule, allDay, organizer, tz,
                        seriesEndTimeMillis,
                        color, ownerAccount);
                  invites.add(invite2);
                  FileLogger.logDebug(TAG, "Added non-recurring unaccepted invite " + invite2);
               }

            } else { // Non recurring event
               if (isOutsideRange(startMillis, endMillis, eventStartMillis, eventEndMillis)) {
                  continue;
               }
               UnacceptedInviteInstance invite3 = new UnacceptedInviteInstance(messageId, accountId, mailboxId, title,
                     eventStartMillis, eventEndMillis, location, rrule, allDay, organizer, tz, -1,
                     color, ownerAccount);
               invites.add(invite3);
               FileLogger.logDebug(TAG, "Added non-recurring unaccepted invite " + invite3);
            }
            // The limit is checked only after a whole row, so a recurring row can overshoot it:
            // with a limit of 5 and 3 collected, a row adding 4 occurrences returns 7. Zero or
            // negative means no limit, and returning here still closes the cursor in the finally.
            if (maxInvites > 0 && invites.size() >= maxInvites) {
               return invites;
            }
            } catch (Exception e) {
               // Logs the failure and moves on to the next row.
               FileLogger.logError(TAG, e, "Exception while loading invite row");
            }
         }
      } catch (Exception e) {
         FileLogger.logError(TAG, e, "Exception while loading invites");
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return invites;
   }

   /**
    * Data holder for one occurrence; recurrence keeps the raw rule text, and seriesEndTimeMillis
    * is -1 unless the rule expanded.
    */
   public static class UnacceptedInviteInstance {
      public long messageId;
      public long accountId;
      public long mailboxId;
      public String title;
      public long startTime;
      public long endTime;
      public String location;
      public String recurrence;
      public String allDay;
      public String organizer;
      public String timeZone;
      public long seriesEndTimeMillis;
      public int displayColor;
      public String ownerAccount;

      public UnacceptedInviteInstance(long messageId, long accountId, long mailboxId, String title, long startTime, long endTime,
            String location, String recurrence, String allDay, String organizer, String tz,
            long seriesEndTimeMillis, int displayColor, String ownerAccount) {
         this.messageId = messageId;
         this.accountId = accountId;
         this.mailboxId = mailboxId;
         this.title = title;
         this.startTime = startTime;
         this.endTime = endTime;
         this.location = location;
         this.recurrence = recurrence;
         this.allDay = allDay;
         this.organizer = organizer;
         this.timeZone = tz;
         this.seriesEndTimeMillis = seriesEndTimeMillis;
         this.displayColor = displayColor;
         this.ownerAccount = ownerAccount;
      }

      @Override
      public String toString() {
         // Used by the debug log lines written as each invite is added.
         return "UnacceptedInviteInstance [mMessageId=" + messageId + ", mAccountId=" + accountId + ", mMailboxId=" + mailboxId + ", mTitle=" + title + ", mStartTime=" + startTime + ", mEndTime=" + endTime + ", mLocation=" + location + ", mRecurrence=" + recurrence + ", mAllDay=" + allDay + ", mOrganizermOrganizer=" + organizer + ", mTimeZone="
                + timeZone + ", mSeriesEndTimeMillis=" + seriesEndTimeMillis + ", mDisplayColor=" + displayColor +  ", mOwnerAccount=" + ownerAccount + "]";
      }

   }

}
