package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar's events as the app's other parts ask for them: the occurrences in a time range
 * that match a subject, an organizer and attendees, and the instances of the device's own calendar.
 */
public class CalendarEvents {
    public static final String TAG = "CalendarEvents";

    private static final String[] EVENT_PROJECTION = new String[] {
            "event_id", "title", "eventLocation", "begin", "end", "allDay", "lastDate", "availability",
            "selfAttendeeStatus", "accessLevel", "rrule"
    };

    /** The device calendar's instances, in the positions the availability merge reads. */
    private static final String[] PERSONAL_INSTANCE_PROJECTION = new String[] {
            CalendarContract.Instances._ID, CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END, CalendarContract.Instances.STATUS,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.AVAILABILITY
    };

    /**
     * A person invited to an event.
     */
    public static class Attendee2 implements Serializable {
        public String name;
        public String email;
        public int status;

        public Attendee2(String name, String email) {
            this.name = name;
            this.email = email;
        }
    }

    /**
     * One occurrence of an event.
     */
    public static class EventItem {
        public String id;
        public String title;
        public String location;
        public long startTime;
        public long endTime;
        public boolean allDay;
        /** The end of the last occurrence of a recurring event, empty for a single one. */
        public String seriesEndTime;
        public String availability;
        public String responseStatus;
        public String accessLevel;
    }

    /**
     * The occurrences of the visible calendars' events in [startMillis, endMillis] (endMillis -1:
     * a year on), in order of start, whose title contains the subject, whose organizer contains the
     * organizer and that have each attendee, all when given. Declined events count only with
     * includeDeclined.
     */
    public static List<EventItem> findEvents(Context context, String subject, List<String> attendees, String organizer,
            long startMillis, long endMillis, boolean includeDeclined) {
        List<EventItem> events = new ArrayList<EventItem>();
        if (endMillis == -1) {
            endMillis = startMillis + 365L * 86400000L;
        }
        StringBuilder where = new StringBuilder("visible=1 AND deleted=0");
        List<String> args = new ArrayList<String>();
        if (!TextUtils.isEmpty(subject)) {
            where.append(" AND title LIKE ?");
            args.add("%" + subject + "%");
        }
        if (!TextUtils.isEmpty(organizer)) {
            where.append(" AND organizer LIKE ?");
            args.add("%" + organizer + "%");
        }
        if (!includeDeclined) {
            where.append(" AND selfAttendeeStatus!=2");
        }
        if (attendees != null) {
            for (String attendee : attendees) {
                where.append(" AND event_id IN (SELECT event_id FROM Attendees WHERE attendeeName LIKE ?"
                        + " OR attendeeEmail LIKE ?)");
                args.add("%" + attendee + "%");
                args.add("%" + attendee + "%");
            }
        }
        Cursor c = context.getContentResolver().query(
                CalendarProviderUris.InstancesTable.buildUri(startMillis, endMillis + 1), EVENT_PROJECTION,
                where.toString(), args.toArray(new String[args.size()]), "begin ASC");
        if (c == null) {
            return events;
        }
        try {
            while (c.moveToNext()) {
                EventItem event = new EventItem();
                event.id = c.getString(0);
                event.title = c.getString(1);
                event.location = c.getString(2);
                event.startTime = c.getLong(3);
                event.endTime = c.getLong(4);
                event.allDay = c.getInt(5) != 0;
                event.seriesEndTime = c.isNull(10) || c.isNull(6) ? "" : c.getString(6);
                event.availability = c.getString(7);
                event.responseStatus = c.getString(8);
                event.accessLevel = c.getString(9);
                events.add(event);
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * The instances of the device's own calendar in the range, or null when it cannot be read.
     */
    public static Cursor queryInstances(Context context, long startMillis, long endMillis, String selection,
            String[] selectionArgs, String sortOrder) {
        if (!PermissionStore.hasPermission(context, "android.permission.READ_CALENDAR")) {
            return null;
        }
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        return context.getContentResolver().query(builder.build(), PERSONAL_INSTANCE_PROJECTION, selection,
                selectionArgs, sortOrder);
    }

    /** Midnight that starts the day of the time, in the device's zone. */
    public static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the day of the time, in the device's zone. */
    public static long endOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
