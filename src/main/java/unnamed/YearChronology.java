/*
 * Declares the year arithmetic a calendar system supplies over long instants: year bounds, reading
 * and setting a year, year differences, leap years and a years field.
 */
package unnamed;

/**
 * The year arithmetic of a calendar system.
 */
public interface YearChronology {

    long getAverageMillisPerYear();

    int getMinYear();

    int getMaxYear();

    int getYear(long instant);

    long getYearMillis(int year);

    long setYear(long instant, int year);

    long getYearDifference(long minuendInstant, long subtrahendInstant);

    boolean isLeapYear(int year);

    DurationField years();
}
