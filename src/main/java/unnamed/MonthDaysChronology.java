/*
 * Supplies month arithmetic on top of BaseChronology using fixed month-length tables for common
 * and leap years. Static cumulative tables give each month's offset in millis from the start of
 * its year; getMonthStartMillis reads them, and getMonthOfYear finds the month by comparing the
 * offset against day boundaries. Leap handling depends on isLeapYear, getYearMillis and related
 * methods of the superclass or subclasses. The adjustments past day 59 let a position within one
 * year be compared with, or moved into, a year with a different February length.
 */
package unnamed;

public abstract class MonthDaysChronology extends BaseChronology {

    public static final int DAYS_IN_MONTH[] = {
            31,28,31,30,31,30,31,31,30,31,30,31
        };
    public static final long MONTH_START_MILLIS[] = new long[12];

    public static final int DAYS_IN_LEAP_MONTH[] = {
            31,29,31,30,31,30,31,31,30,31,30,31
        };
    public static final long LEAP_MONTH_START_MILLIS[] = new long[12];

    static {
        // Entry 0 of each start table stays 0, since January starts the year; entry i+1 adds month
        // i's length in millis, so MONTH_START_MILLIS[2] = (31 + 28) * 86400000 = 5097600000 and
        // LEAP_MONTH_START_MILLIS[2] = 60 days = 5184000000. The long literal keeps the product in
        // long arithmetic.
        long runningTotal = 0;
        long leapRunningTotal = 0;
        for (int i = 0; i < 11; i++) {
            runningTotal += DAYS_IN_MONTH[i] * 86400000L;
            MONTH_START_MILLIS[i + 1] = runningTotal;

            leapRunningTotal += DAYS_IN_LEAP_MONTH[i] * 86400000L;
            LEAP_MONTH_START_MILLIS[i + 1] = leapRunningTotal;
        }
    }

    private static final long serialVersionUID = 538276888268L;

    public MonthDaysChronology(Chronology2 base, Object param, int minDays) {
        super(base, param, minDays);
    }

    @Override
    public int getDaysInMonthMax(long instant, int month) {
        return (month > 28 || month < 1) ? getDaysInMonthMaxAt(instant) : 28;
    }
    
    /**
     * For non-leap years, the accumulation of month values are as follows:
     * <code><pre>
     *                 ACCUM.        ISO8601
     *  MONTH     DAYS   DAYS        EQUIVALENT
     *               0      0 days    = Jan 1st
     *   1   Jan    31     31 days    = Feb 1st
     *   2   Feb    28     59 days    = Mar 1st
     *   3   Mar    31     90 days    = Apr 1st
     *   4   Apr    30    120 days    = May 1st
     *   5   May    31    151 days    = Jun 1st
     *   6   Jun    30    181 days    = Jul 1st
     *   7   Jul    31    212 days    = Aug 1st
     *   8   Aug    31    243 days    = Sep 1st
     *   9   Sep    30    273 days    = Oct 1st
     *   10  Oct    31    304 days    = Nov 1st
     *   11  Nov    30    334 days    = Dec 1st
     *   12  Dec    31    365 days    = Jan 1st next year
     * </pre></code>
     */
    @Override
    public int getDaysInMonth(int year, int month) {
        // Months run from 1 to 12 and index the tables at month - 1; month 2 in a leap year gives
        // 29, while month 0 or 13 throws ArrayIndexOutOfBoundsException.
        return isLeapYear(year) ? DAYS_IN_LEAP_MONTH[month - 1] : DAYS_IN_MONTH[month - 1];
    }

    @Override
    public int getMonthOfYear(long instant, int year) {
        long millisFromStartOfYear = instant - getYearMillis(year);

        // Time since the start of the year in units of 1024 ms; one day is 84375 units.
        int daysAccent = (int) (millisFromStartOfYear >> 10);
        // Worked example: 40 days into a common year gives 40 * 84375 = 3375000, which is at least
        // 2615625 but below 4978125, so 2 is returned; any offset under 31 days falls through to
        // 1.
        if (isLeapYear(year)) {
            if (daysAccent >= 15356250) { // 182 days.
                if (daysAccent < 23118750) { // 274 days.
                    if (daysAccent < 17971875) { // 213 days.
                        return 7;
                    }
                    if (daysAccent < 20587500) { // 244 days.
                        return 8;
                    }
                    return 9;
                }
                if (daysAccent < 25734375) { // 305 days.
                    return 10;
                }
                if (daysAccent < 28265625) { // 335 days.
                    return 11;
                }
                return 12;
            }
            if (daysAccent >= 7678125) { // 91 days.
                if (daysAccent < 10209375) { // 121 days.
                    return 4;
                }
                if (daysAccent < 12825000) { // 152 days.
                    return 5;
                }
                return 6;
            }
            if (daysAccent >= 2615625) { // 31 days.
                if (daysAccent < 5062500) { // 60 days.
                    return 2;
                }
                return 3;
            }
        } else {
            if (daysAccent >= 15271875) { // 181 days.
                if (daysAccent < 23034375) { // 273 days.
                    if (daysAccent < 17887500) { // 212 days.
                        return 7;
                    }
                    if (daysAccent < 20503125) { // 243 days.
                        return 8;
                    }
                    return 9;
                }
                if (daysAccent < 25650000) { // 304 days.
                    return 10;
                }
                if (daysAccent < 28181250) { // 334 days.
                    return 11;
                }
                return 12;
            }
            if (daysAccent >= 7593750) { // 90 days.
                if (daysAccent < 10125000) { // 120 days.
                    return 4;
                }
                if (daysAccent < 12740625) { // 151 days.
                    return 5;
                }
                return 6;
            }
            if (daysAccent >= 2615625) { // 31 days.
                if (daysAccent < 4978125) { // 59 days.
                    return 2;
                }
                return 3;
            }
        }
        return 1;
    }

    @Override
    public long getMonthStartMillis(int year, int month) {
        // Returns the offset from the start of the year, not an absolute instant; month 3 reads
        // index 2, which is 59 days in a common year and 60 in a leap year.
        return (isLeapYear(year) ? LEAP_MONTH_START_MILLIS : MONTH_START_MILLIS)[month - 1];
    }

    @Override
    public long getDifferenceInMonths(long instant1, long instant2) {
        int year1 = getYear(instant1);
        int year2 = getYear(instant2);
        // Compares the two instants by their positions within their own years; the result is the
        // year difference, reduced by one when instant1 sits earlier in its year than instant2.
        long remainingMillis1 = instant1 - getYearMillis(year1);
        long remainingMillis2 = instant2 - getYearMillis(year2);
        // From 59 days in, one position is shifted back a day so that a leap year's extra February
        // day does not skew the comparison; for example, instant2 at 60 days into a leap year,
        // against a common year1, drops to 59 days.
        if (remainingMillis2 >= 5097600000L) { // 59 days.
            if (isLeapYear(year2)) { // 29 days.
                if (!isLeapYear(year1)) {
                    remainingMillis2 -= 86400000L;
                }
            } else { // 28 days.
                if (remainingMillis1 >= 5097600000L && isLeapYear(year1)) {
                    remainingMillis1 -= 86400000L;
                }
            }
        }
        int difference = year1 - year2;
        return (remainingMillis1 < remainingMillis2) ? difference - 1 : difference;
    }

    @Override
    public boolean isLeapDay(long instant) {
        return dayOfMonth().get(instant) == 29 && monthOfYear().isLeap(instant);
    }

    @Override
    public long setMonthOfYear(long instant, int year) {
        int thisYear = getYear(instant);
        int thisDay = getDayOfYear(instant, thisYear);
        int millisOfDay = getMillisOfDay(instant);
        // A day of year beyond 59 is moved by one when only one of the two years is a leap year,
        // so a date after February keeps its place; day 61 of a leap year becomes day 60 in a
        // common year. The millis of day are added back unchanged.
        if (thisDay > 59) { // After 28 days of February.
            if (isLeapYear(thisYear)) {
                if (!isLeapYear(year)) {
                    thisDay--;
                }
            } else {
                if (isLeapYear(year)) {
                    thisDay++;
                }
            }
        }
        long datePart = getYearMonthDayMillis(year, 1, thisDay);
        return datePart + millisOfDay;
    }
}
