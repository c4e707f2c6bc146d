package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendars of whole days, kept in UTC so that a day's millis do not move with the device's zone.
 */
public final class CalendarUtils {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * An empty UTC calendar (the epoch), for the caller to set.
     */
    public static Calendar newCalendar() {
        Calendar calendar = Calendar.getInstance(UTC);
        calendar.clear();
        return calendar;
    }

    /**
     * Today's date (in the device's zone) at midnight UTC.
     */
    public static Calendar todayCalendar() {
        return copyCalendar(Calendar.getInstance());
    }

    /**
     * The calendar's date at midnight UTC; the calendar itself is left as it is.
     */
    public static Calendar copyCalendar(Calendar calendar) {
        Calendar copy = newCalendar();
        copy.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return copy;
    }
}
