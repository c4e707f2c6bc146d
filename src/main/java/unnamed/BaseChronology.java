package unnamed;

/**
 * A calendar of years, months and days over a base chronology: the calendar system supplies its
 * year starts, leap years and month lengths; the day arithmetic follows from them.
 */
public abstract class BaseChronology extends Chronology2 {

    public static final long MILLIS_PER_DAY = 86400000L;

    public final Chronology2 base;
    public final Object param;
    public final int minDaysInFirstWeek;

    public BaseChronology(Chronology2 base, Object param, int minDaysInFirstWeek) {
        if (minDaysInFirstWeek < 1 || minDaysInFirstWeek > 7) {
            throw new IllegalArgumentException("Invalid min days in first week: " + minDaysInFirstWeek);
        }
        this.base = base;
        this.param = param;
        this.minDaysInFirstWeek = minDaysInFirstWeek;
    }

    public abstract boolean isLeapYear(int year);

    public abstract int getYear(long instant);

    /** The instant the year starts. */
    public abstract long getYearMillis(int year);

    public abstract int getMonthOfYear(long instant, int year);

    /** Millis from the start of the year to the start of the month. */
    public abstract long getMonthStartMillis(int year, int month);

    public abstract int getDaysInMonth(int year, int month);

    public abstract int getDaysInMonthMax(long instant, int month);

    public abstract long getDifferenceInMonths(long minuendInstant, long subtrahendInstant);

    public abstract boolean isLeapDay(long instant);

    public abstract long setMonthOfYear(long instant, int year);

    public long getYearMonthDayMillis(int year, int month, int dayOfMonth) {
        return getYearMillis(year) + getMonthStartMillis(year, month) + (dayOfMonth - 1) * MILLIS_PER_DAY;
    }

    public int getDayOfYear(long instant, int year) {
        return (int) ((instant - getYearMillis(year)) / MILLIS_PER_DAY) + 1;
    }

    public int getMillisOfDay(long instant) {
        return (int) Math.floorMod(instant, MILLIS_PER_DAY);
    }

    public int getDaysInMonthMaxAt(long instant) {
        int year = getYear(instant);
        return getDaysInMonth(year, getMonthOfYear(instant, year));
    }
}
