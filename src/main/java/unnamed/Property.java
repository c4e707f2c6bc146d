/*
 * A whole day held as a `Date` at midnight UTC. The string constructor parses yyyyMMdd in UTC and
 * `toString` writes it back the same way, through parse and format helpers that take the pattern
 * and the zone.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An iCalendar DATE value (yyyyMMdd): a whole day, held as midnight UTC.
 */
public class Property extends Date {

    private static final long serialVersionUID = 1L;

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public Property(long time) {
        super(time);
    }

    public Property(Date date) {
        this(date.getTime());
    }

    public Property(String value) {
        this(parse(value, "yyyyMMdd", UTC));
    }

    public static long parse(String value, String pattern, TimeZone zone) {
        // A new formatter on each call, because `SimpleDateFormat` is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        // Strict parsing rejects a month 13 or a day 32 instead of rolling it into the next
        // period.
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            // An unparsable value fails as an `IllegalArgumentException` rather than a checked
            // exception.
            throw new IllegalArgumentException("Invalid date value [" + value + "]", e);
        }
    }

    public static String format(long time, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    @Override
    public String toString() {
        // Always formatted in UTC, so the day written is the one that was parsed.
        return format(getTime(), "yyyyMMdd", UTC);
    }
}
