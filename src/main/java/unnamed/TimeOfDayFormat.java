package unnamed;

import java.util.Date;
import java.util.TimeZone;

/** Time-of-day format (HHmmss), optionally with a UTC marker. */
public class TimeOfDayFormat extends TimeFormatBase {
    /** Serial version UID. */
    private static final long serialVersionUID = -8401010870773304348L;
    /** True if we are in UTC. */
    public boolean utc = false;

    /**
     * Constructor.
     *
     * @param time the time value.
     * @param timeZone the time zone to use.
     */
    public TimeOfDayFormat(final long time, final TimeZone timeZone) {
        // The UTC pattern is chosen automatically when TimeZones.isUtc reports the zone as UTC.
        this(time, timeZone, TimeZones.isUtc(timeZone));
    }

    /**
     * Whether the UTC pattern is used.
     *
     * @return true if the UTC pattern is used.
     */
    public final boolean isUtc() {
        return this.utc;
    }

    /**
     * Constructor.
     *
     * @param time the time value.
     * @param timeZone the time zone to use.
     * @param isUtc true if we want UTC pattern.
     */
    public TimeOfDayFormat(final long time, final TimeZone timeZone, final boolean isUtc) {
        // For 14:05:09, the output is "140509", or "140509Z" with the UTC pattern.
        super(time, isUtc ? "HHmmss'Z'" : "HHmmss", 0, timeZone);
        this.getCalendar().setTimeZone(timeZone);
        this.utc = isUtc;
    }

    /**
     * Constructor.
     *
     * @param date the date value.
     * @param timeZone the time zone to use.
     * @param isUtc true if we want UTC pattern.
     */
    public TimeOfDayFormat(final Date date, final TimeZone timeZone, final boolean isUtc) {
        // A null date throws NullPointerException here, before the superclass runs.
        super(date.getTime(), isUtc ? "HHmmss'Z'" : "HHmmss", 0, timeZone);
        this.getCalendar().setTimeZone(timeZone);
        this.utc = isUtc;
    }

}
