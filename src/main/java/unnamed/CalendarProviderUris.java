package unnamed;

import android.net.Uri;

/**
 * The tables of the app's calendar provider (authority com.zalrenex.maas360.calendar), laid out as
 * the platform's calendar provider lays out its own.
 */
public class CalendarProviderUris {
    public static final String AUTHORITY = "com.zalrenex.maas360.calendar";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static class CalendarsTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "calendars");
    }

    public static class EventsTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "events");
    }
}
