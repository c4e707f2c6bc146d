package unnamed;

import java.util.Date;
import java.util.TimeZone;

/**
 * An iCalendar DATE-TIME value (yyyyMMdd'T'HHmmss): in UTC (written with a trailing Z), in a
 * time zone, or floating (read and written in the device's zone).
 */
public class ParameterizedProperty extends Property {

    private static final long serialVersionUID = 1L;

    public static final String PATTERN = "yyyyMMdd'T'HHmmss";

    public ParameterSink timeZone;
    public boolean utc;

    public ParameterizedProperty(String value, ParameterSink timeZone) {
        super(parseValue(value, timeZone));
        this.utc = value.endsWith("Z");
        this.timeZone = this.utc ? null : timeZone;
    }

    public ParameterizedProperty(Date date) {
        super(date.getTime());
        if (date instanceof ParameterizedProperty) {
            this.utc = ((ParameterizedProperty) date).utc;
            this.timeZone = ((ParameterizedProperty) date).timeZone;
        }
    }

    public static long parseValue(String value, ParameterSink timeZone) {
        if (value.endsWith("Z")) {
            return parse(value.substring(0, value.length() - 1), PATTERN, UTC);
        }
        return parse(value, PATTERN, timeZone != null ? timeZone : TimeZone.getDefault());
    }

    /** Keeps the instant; the value is then written in that zone. */
    public final void setTimeZone(ParameterSink timeZone) {
        this.timeZone = timeZone;
        this.utc = false;
    }

    /** Keeps the instant; the value is then written in UTC, or back in its zone. */
    public final void setQuoted(boolean utc) {
        this.utc = utc;
    }

    public final boolean isUtc() {
        return utc;
    }

    @Override
    public String toString() {
        if (utc) {
            return format(getTime(), PATTERN, UTC) + 'Z';
        }
        return format(getTime(), PATTERN, timeZone != null ? timeZone : TimeZone.getDefault());
    }
}
