/*
 * Holds one ASN.1 time value, either UtcTime or GeneralTime, and reads it back as a Date or as its
 * time string. Both constructors leave value as one of those two types. getDate and getTimeString
 * depend on that, since their else branches cast to GeneralTime. fromObject is the factory: it
 * passes null and existing instances through, wraps the two time types, and rejects anything else.
 */
package unnamed;

import java.text.ParseException;
import java.util.Date;

public class TimeValue
    extends Asn1Encodable
    implements Holder
{
    public Asn1Object value;

    public TimeValue(Asn1Object time)
    {
        if (!(time instanceof UtcTime) && !(time instanceof GeneralTime))
        {
            throw new IllegalArgumentException("unknown object passed to Time");
        }
        value = time;
    }

    /**
     * A UTCTime for years 1950 to 2049, a GeneralizedTime otherwise.
     */
    public TimeValue(Date date)
    {
        // The year is taken in UTC, so a date close to New Year picks its encoding by the UTC year
        // and not the local one. For example, 2049 gives a UtcTime, while 1949 and 2050 give a
        // GeneralTime.
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        int year = calendar.get(java.util.Calendar.YEAR);
        if (year < 1950 || year > 2049)
        {
            value = new GeneralTime(date);
        }
        else
        {
            value = new UtcTime(date);
        }
    }

    /**
     * Return a time structure from the passed in object.
     *
     * @param time time object
     * @return a wrapped time
     */
    public static TimeValue fromObject(Object time)
    {
        if (time == null || time instanceof TimeValue)
        {
            // Casting null returns null, so a null argument yields null rather than an exception.
            return (TimeValue)time;
        }
        else if (time instanceof UtcTime)
        {
            return new TimeValue((UtcTime)time);
        }
        else if (time instanceof GeneralTime)
        {
            return new TimeValue((GeneralTime)time);
        }


        // Reached for any non-null object other than the three accepted types.
        throw new IllegalArgumentException("unknown object in factory: " + time.getClass().getName());
    }

    @Override
    public Asn1Object getPrimitive()
    {
        return value;
    }

    public Date getDate()
    {
        try
        {
            if (value instanceof UtcTime)
            {
                return ((UtcTime)value).getDate();
            }
            else
            {
                return ((GeneralTime)value).getDate();
            }
        }
        catch (ParseException e)
        {
            // A stored string that cannot be parsed surfaces as an unchecked IllegalStateException
            // carrying the parser's message.
            throw new IllegalStateException("invalid date string: " + e.getMessage());
        }
    }

    public String getTimeString()
    {
        if (value instanceof UtcTime)
        {
            return ((UtcTime)value).getTimeString();
        }
        else
        {
            return ((GeneralTime)value).getTimeString();
        }
    }

    @Override
    public String toString()
    {
        return getTimeString();
    }
}
