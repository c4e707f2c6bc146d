/*
 * Holds an iCalendar duration as separate sign, week, day, hour, minute and second counts, built
 * from numbers or parsed from text. addTo applies it to a date: days move on the calendar of the
 * date's zone, and the time part is added as exact milliseconds. toString writes it back in
 * duration form.
 */
package unnamed;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An iCalendar duration: [-]P[nW] or [-]P[nD][T[nH][nM][nS]]. Weeks and days are nominal: added
 * in the local time of the date they are added to, so a day across a DST change stays a calendar
 * day.
 */
public class DurationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Group 1 is the sign, groups 2 to 6 are weeks, days, hours, minutes and seconds. Every unit
     * is optional, so the constructor checks separately that at least one is present.
     */
    public static final Pattern FORMAT =
            Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    public final boolean negative;
    public final int weeks;
    public final int days;
    public final int hours;
    public final int minutes;
    public final int seconds;

    public DurationValue(int days, int hours, int minutes, int seconds) {
        this(false, 0, days, hours, minutes, seconds);
    }

    public DurationValue(boolean negative, int weeks, int days, int hours, int minutes, int seconds) {
        this.negative = negative;
        this.weeks = weeks;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public DurationValue(String value) {
        // Trimming and upper-casing let text such as " p1d " match.
        Matcher m = FORMAT.matcher(value.trim().toUpperCase());
        // The pattern alone accepts "P" and "P1DT"; these extra checks refuse a value with no unit
        // at all and one ending in a T with nothing after it.
        if (!m.matches() || value.trim().endsWith("T")
                || (m.group(2) == null && m.group(3) == null && m.group(4) == null && m.group(5) == null && m.group(6) == null)) {
            throw new IllegalArgumentException("Invalid duration [" + value + "]");
        }
        // No sign and "+" both give a positive duration.
        negative = "-".equals(m.group(1));
        weeks = number(m.group(2));
        days = number(m.group(3));
        hours = number(m.group(4));
        minutes = number(m.group(5));
        seconds = number(m.group(6));
    }

    public static int number(String s) {
        // An absent group counts as 0; digits too large for an int make Integer.parseInt throw
        // NumberFormatException.
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** The date this duration after (or, when negative, before) the given one. */
    public final Date addTo(Date start) {
        // A plain Date, or a ParameterizedProperty in UTC, is worked in UTC; a local one uses its
        // own zone, or the default zone when it has none.
        TimeZone zone = Property.UTC;
        if (start instanceof ParameterizedProperty && !((ParameterizedProperty) start).isUtc()) {
            ParameterizedProperty dt = (ParameterizedProperty) start;
            zone = dt.timeZone != null ? dt.timeZone : TimeZone.getDefault();
        }
        int sign = negative ? -1 : 1;
        Calendar cal = Calendar.getInstance(zone);
        cal.setTime(start);
        // Weeks and days go through Calendar so they move the wall-clock date: one day added to
        // 09:00 on the day before a DST change lands on 09:00, which is 23 or 25 real hours later.
        cal.add(Calendar.DAY_OF_MONTH, sign * (weeks * 7 + days));
        // Hours, minutes and seconds are added as fixed milliseconds after the days: PT1H30M adds
        // 5,400,000 ms.
        long millis = cal.getTimeInMillis()
                + sign * ((hours * 3600L + minutes * 60L + seconds) * 1000L);
        return new Date(millis);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(negative ? "-P" : "P");
        // A pure week count keeps the W form; in any other mix the weeks are folded into days, so
        // 1 week and 2 days prints as P9D.
        if (weeks > 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
            return b.append(weeks).append('W').toString();
        }
        if (weeks > 0 || days > 0) {
            b.append(weeks * 7 + days).append('D');
        }
        if (hours > 0 || minutes > 0 || seconds > 0) {
            b.append('T');
            if (hours > 0) {
                b.append(hours).append('H');
            }
            if (minutes > 0) {
                b.append(minutes).append('M');
            }
            if (seconds > 0) {
                b.append(seconds).append('S');
            }
        } else if (days == 0) {
            // A value whose counts are all zero prints as PT0S rather than a bare P.
            b.append("T0S");
        }
        return b.toString();
    }
}
