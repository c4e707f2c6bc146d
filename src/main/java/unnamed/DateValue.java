package unnamed;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class DateValue is used to store results of date parsing.
 * It contains parsed in int format components of a date
 * and the date as Date instance.
 * All values (except for year) are in textbook format, i.e. January is month with value 1.
 */
public class DateValue

{
    /**
     * The year is parsed as following
     * <table border = '1'>
     * <tr><td> Length of the year string </td><td> Year </td> </tr>
     * <tr><td>1 - 2</td><td>values 0 - 49 become 2000 - 2049, others get 1900 added</td></tr>
     * <tr><td>3</td><td>value + 1900</td></tr>
     * <tr><td>>3</td><td>actual year</td></tr>
     * </table>
     */
    public final int year;


    /**
     * Month is 1..12, the later is December
     */
    public final int month;


    /**
     * Day in month, 1..31
     */
    public final int day;

    /**
     * Hour in day 0..23
     */
    public final int hour;

    /**
     * Minute  in hour 0..60
     */
    public final int minute;

    /**
     * Seconds in minute 0 ... 60
     */
    public final int second;


    /**
     * Time zone offset as hours and minutes in hhmm form, or Integer.MIN_VALUE if the offset is missing.
     * The GMT+ 1 timezone is represented by the constant 100, GMT-1:45 TimeZone
     * is represented as -145.
     */
    public final int offset;

    /**
     * The instant in GMT after the offset has been applied, see toDate.
     */
    final public Date date;

    /**
     * Creates DateValue instance using the year in string format and the rest of date parameters
     * in int format. Month has 1 base, i.e. January means month = 1.
     *
     * @param year   the year in string format, parsed as described for {@link #year}
     * @param month  month, 1-12 for January - December
     * @param day    day in month
     * @param hour   hour in day
     * @param minute minute in hour
     * @param second second in minute
     * @param offset the time zone offset, see DateValue.offset for explanation
     */
    public DateValue(String year, int month, int day, int hour, int minute, int second, int offset)
    {
        // The year is parsed first because toDate needs the full year.
        this.year = parseYear(year);
        date = toDate(this.year, month, day, hour, minute, second, offset);
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.offset = offset;
    }

    /**
     * Returns the date instance calculated in the constructor.
     *
     * @return The date instance corresponding to the values of this date value.
     */
    public Date getDate()
    {
        return date;
    }


    /**
     * Takes the date fields and constructs
     * the Date value in GMT+0 time zone.
     *
     * @param year   the actual year, e.g. 2006
     * @param month  the month, range 1..12
     * @param day    the day in month
     * @param hour   the hour in day
     * @param minute minute in hour
     * @param second the second in minute
     * @param offset the timezone offset in hhmm form. The value 100 corresponds to GMT+1:00 time zone,
     *               -145 to GMT-1:45. Integer.MIN_VALUE means the offset is undefined.
     * @return the date calculated in GMT+0:00 time zone
     */
    public static Date toDate(int year, int month, int day, int hour, int minute, int second, int offset)
    {

        final Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+0"));
        // Calendar months start at 0, hence month-1. The calendar is lenient, so out-of-range
        // fields roll over, e.g. second 60 moves into the next minute.
        c.set(year, month-1, day, hour, minute, second);
        // The calendar starts at the current time, so the milliseconds have to be cleared here.
        c.set(Calendar.MILLISECOND, 0);
        // With Integer.MIN_VALUE the fields are taken as GMT unchanged.
        if (offset != Integer.MIN_VALUE)
        {
            //convert hhmm to minutes and shift back to GMT
            final int minutes_by_clock = offset/100*60 + offset%100;
            final int minutes = -minutes_by_clock;
            c.add(Calendar.MINUTE, minutes);
        }
        return c.getTime();
    }


    /**
     * This method parses the date string and returns the DateValue
     * instance containing all date fields and the Date object.
     *
     * @param date the date string. Cannot be null, throws NullPointerException if it is.
     *             If the string has invalid format, the exception DateFormatException is thrown.
     * @return DateValue for this date.
     * @throws DateFormatException the string syntax of date could not be parsed
     */
    public static DateValue parse(String date) throws DateFormatException
    {
        try
        {
            final DateParser dp = new DateParser(new StringReader(date));
            return dp.parseDate();
        }
        catch (ParseFailure e)
        {
            // Only the message of the ParseFailure is carried over.
            throw new DateFormatException(e.getMessage());
        }
    }


    /**
     * "07" gives 2007, "99" gives 1999, "106" gives 2006, and "2006" stays 2006. Non-numeric or
     * empty input throws NumberFormatException.
     */
    public final int parseYear(String s)
    {
        int y = Integer.parseInt(s);
        switch (s.length())
        {
            case 1:
            case 2:
            {
                if (y >= 0 && y < 50)
                {
                    y += 2000;
                }
                else
                {
                    y += 1900;
                }
                break;
            }
            case 3:
                y += 1900;
                break;
        }
        return y;
    }
}
