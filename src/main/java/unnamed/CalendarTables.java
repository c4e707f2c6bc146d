package unnamed;

import android.net.Uri;

/**
 * The tables of the app's calendar provider that the sync reads.
 */
public class CalendarTables {
    public static final String AUTHORITY = "com.zalrenex.maas360.calendar";

    public static class CalendarsTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calendars");
    }
}
