package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An iCalendar date-time value: an instant (to the second with precision 0) that prints in its
 * ISO 8601 pattern in its calendar's zone.
 */
public abstract class TimeFormatBase extends Date {
    private static final long serialVersionUID = 1L;

    public final String pattern;
    public final Calendar calendar;

    public TimeFormatBase(long time, String pattern, int precision, TimeZone timeZone) {
        super(precision == 0 ? time - Math.floorMod(time, 1000L) : time);
        this.pattern = pattern;
        this.calendar = Calendar.getInstance(timeZone);
        this.calendar.setTimeInMillis(getTime());
    }

    public final Calendar getCalendar() {
        return calendar;
    }

    @Override
    public String toString() {
        return Property.format(getTime(), pattern, calendar.getTimeZone());
    }
}
