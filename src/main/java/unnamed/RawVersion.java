package unnamed;

import java.util.Date;

/**
 * The length of a period: given as a duration, or taken between its start and end. Lengths
 * compare by the time they span.
 */
public class RawVersion extends DurationValue {

    private static final long serialVersionUID = 1L;

    public RawVersion(String value) {
        super(value);
    }

    public RawVersion(VersionPart start, VersionPart end) {
        this(between(start, end));
    }

    public static DurationValue between(Date start, Date end) {
        long millis = end.getTime() - start.getTime();
        boolean negative = millis < 0;
        long seconds = Math.abs(millis) / 1000L;
        return new DurationValue(negative, 0, (int) (seconds / 86400L), (int) (seconds / 3600L % 24),
                (int) (seconds / 60L % 60), (int) (seconds % 60));
    }

    public RawVersion(DurationValue d) {
        super(d.negative, d.weeks, d.days, d.hours, d.minutes, d.seconds);
    }

    /** The end of a period of this length from the start, as UTC DATE-TIME text. */
    public final String toVersionString(VersionPart start) {
        return Property.format(addTo(start).getTime(), ParameterizedProperty.PATTERN, Property.UTC) + 'Z';
    }

    public final long spanMillis() {
        long span = ((weeks * 7L + days) * 86400L + hours * 3600L + minutes * 60L + seconds) * 1000L;
        return negative ? -span : span;
    }

    public final int compareWith(RawVersion other) {
        return Long.compare(spanMillis(), other.spanMillis());
    }
}
