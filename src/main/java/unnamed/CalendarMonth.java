/*
 * Represents one calendar month as a Calendar pinned to day 1, with its year, month, length and
 * start time computed once at construction. Factory methods build instances from today, from a
 * year and month, or from a millisecond time; plusMonths and monthsUntil step between months; and
 * the day helpers convert between days of this month and milliseconds on copies of the stored
 * calendar. Equality and hashing use only year and month, and parceling stores just those two
 * numbers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarMonth implements Comparable<CalendarMonth>, Parcelable {
    public String cachedTitle;
    public final Calendar calendar;

    public final int month;

    public final long startMillis;

    public final int year;

    public final int daysInWeek;

    public final int daysInMonth;

    public CalendarMonth(Calendar calendar) {
        // This sets day 1 on the caller's calendar itself, before it is copied.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.calendar = CalendarUtils.copyCalendar(calendar);
        month = this.calendar.get(Calendar.MONTH);
        year = this.calendar.get(Calendar.YEAR);
        // The largest possible DAY_OF_WEEK value, 7 for Gregorian calendars, serves as the week
        // length.
        daysInWeek = this.calendar.getMaximum(Calendar.DAY_OF_WEEK);
        daysInMonth = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        startMillis = this.calendar.getTimeInMillis();
    }

    public int monthsUntil(CalendarMonth other) {
        if (calendar instanceof GregorianCalendar) {
            // Months are 0-based, so November 2023 to February 2024 gives (2024-2023)*12 + (1-10)
            // = 3.
            return (other.year - this.year) * 12 + (other.month - this.month);
        } else {
            throw new IllegalArgumentException("Only Gregorian calendars are supported.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof CalendarMonth) {
            CalendarMonth date = (CalendarMonth) o;
            return month == date.month && year == date.year;
        } else {
            return false;
        }
    }

    public int getOffsetForWeekStart(int weekStart) {
        // A non-positive weekStart falls back to the calendar's own first weekday. Example: the
        // month starts on Wednesday (4) and weekStart is Saturday (7), so 4-7 = -3, which wraps to
        // 4.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - (weekStart <= 0 ? calendar.getFirstDayOfWeek() : weekStart);
        if (offset < 0) {
            offset += daysInWeek;
        }
        return offset;
    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent.
        return Arrays.hashCode(new Object[]{month, year});
    }

    public static CalendarMonth now() {
        return new CalendarMonth(CalendarUtils.todayCalendar());
    }

    public static CalendarMonth of(int year, int month) {
        final Calendar calendar = CalendarUtils.newCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        return new CalendarMonth(calendar);
    }

    public static CalendarMonth fromMillis(long startMillis) {
        final Calendar calendar = CalendarUtils.newCalendar();
        calendar.setTimeInMillis(startMillis);
        return new CalendarMonth(calendar);
    }

    public long dayToMillis(int day) {
        // Works on a copy so the stored calendar stays on day 1.
        final Calendar newCal = CalendarUtils.copyCalendar(calendar);
        newCal.set(Calendar.DAY_OF_MONTH, day);
        return newCal.getTimeInMillis();
    }

    public int getDayOfMonth(long date) {
        final Calendar newCal = CalendarUtils.copyCalendar(calendar);
        newCal.setTimeInMillis(date);
        return newCal.get(Calendar.DAY_OF_MONTH);
    }

    public String formatTitle() {
        if (cachedTitle == null) {
            // Formatted once and cached; the field is public and keeps whatever is stored in it.
            cachedTitle = DateFormatter.formatYearMonth(calendar.getTimeInMillis());
        }
        return cachedTitle;
    }

    public long toMillis() {
        return calendar.getTimeInMillis();
    }

    public CalendarMonth plusMonths(int numDays) {
        final Calendar newCal = CalendarUtils.copyCalendar(calendar);
        newCal.add(Calendar.MONTH, numDays);
        return new CalendarMonth(newCal);
    }

    @Override
    public int compareTo(CalendarMonth another) {
        return calendar.compareTo(another.calendar);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Year is written first; createFromParcel reads both in the same order, since Java
        // evaluates arguments left to right.
        dest.writeInt(year);
        dest.writeInt(month);
    }

    public static final Parcelable.Creator<CalendarMonth> CREATOR =
            new Parcelable.Creator<CalendarMonth>() {
                @Override
                public CalendarMonth createFromParcel(Parcel source) {
                    return CalendarMonth.of(source.readInt(), source.readInt());
                }

                @Override
                public CalendarMonth[] newArray(int size) {
                    return new CalendarMonth[size];
                }
            };
}
