/*
 * Supplies the UTC zone, a zone for floating values, and a UTC test.
 */
package unnamed;

import java.util.TimeZone;

public final class TimeZones {
    public static final TimeZone UTC = TimeZone.getTimeZone("Etc/UTC");

    public static TimeZone getFloatingTimeZone() {
        // Only the exact string "true" selects the default zone; an unset property or any other
        // value gives UTC.
        if (Boolean.TRUE.toString().equals(SystemConfig.getProperty("net.fortuna.ical4j.timezone.date.floating"))) {
            return TimeZone.getDefault();
        }
        return getUtcTimeZone();
    }

    public static TimeZone getUtcTimeZone() {
        return UTC;
    }

    public static boolean isUtc(TimeZone timeZone) {
        return "Etc/UTC".equals(timeZone.getID()) || "GMT".equals(timeZone.getID());
    }
}
