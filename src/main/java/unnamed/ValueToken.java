/*
 * Parses a PERIOD at its first slash into a start and either an explicit end or a duration. getEnd
 * derives the end from the duration when no end was given. Ordering, equality and hashing all use
 * the start plus that derived end, so a start/duration and a start/end covering the same span are
 * equal.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * A PERIOD value: start/end or start/duration. Periods order by start, then by end.
 */
public class ValueToken implements Comparable<ValueToken>, Serializable {

    private static final long serialVersionUID = 1L;

    public final ParameterizedProperty start;
    public final ParameterizedProperty end;
    public final DurationValue duration;

    public ValueToken(String value) {
        int slash = value.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("Invalid period [" + value + "]");
        }
        start = new ParameterizedProperty(value.substring(0, slash), null);
        String second = value.substring(slash + 1);
        // A second part starting with P, +P or -P is read as a duration, as in "…/PT1H". Anything
        // else is parsed as the end date-time.
        if (second.startsWith("P") || second.startsWith("+P") || second.startsWith("-P")) {
            duration = new DurationValue(second);
            end = null;
        } else {
            end = new ParameterizedProperty(second, null);
            duration = null;
        }
    }

    public final Date getEnd() {
        // With no explicit end, the duration is added to start on every call; nothing is cached.
        return end != null ? end : duration.addTo(start);
    }

    /** Writes the period in the given zone (or in UTC for none). */
    public final void updateSegments(ParameterSink zone) {
        start.setTimeZone(zone);
        // A null zone turns the quoted flag on and a zone turns it off. The duration form has no
        // end to update.
        start.setQuoted(zone == null);
        if (end != null) {
            end.setTimeZone(zone);
            end.setQuoted(zone == null);
        }
    }

    @Override
    public int compareTo(ValueToken other) {
        int c = start.compareTo(other.start);
        return c != 0 ? c : getEnd().compareTo(other.getEnd());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueToken && compareTo((ValueToken) o) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the derived end, as compareTo does, so periods that are equal also hash alike.
        return start.hashCode() * 31 + getEnd().hashCode();
    }

    @Override
    public String toString() {
        // Prints the form it was parsed from: the explicit end, or else the duration.
        return start + "/" + (end != null ? end : duration);
    }
}
