/*
 * Declares, with no implementation, a calendar system's accessors: one DateTimeField per date or
 * time field, one DurationField per unit, the time zone, and two ways to get a variant bound to
 * UTC or to another DateTimeZone. The class holds no state and every method is abstract, so a
 * subclass must supply each member.
 */
package unnamed;

import org.joda.time.DateTimeZone;

public abstract class Chronology2 {

    public abstract DateTimeField clockhourOfDay();

    public abstract DateTimeField clockhourOfHalfday();

    public abstract DateTimeField centuryOfEra();


    public abstract DateTimeField dayOfMonth();


    public abstract DateTimeField dayOfWeek();

    public abstract DateTimeField dayOfYear();

    public abstract DateTimeField halfdayOfDay();

    public abstract DateTimeField hourOfDay();

    public abstract DateTimeField hourOfHalfday();

    public abstract DateTimeField millisOfDay();

    public abstract DateTimeField millisOfSecond();

    public abstract DateTimeField minuteOfDay();

    public abstract DateTimeField minuteOfHour();

    public abstract DateTimeField monthOfYear();

    public abstract DateTimeField monthOfYearOfEra();

    public abstract DateTimeField secondOfDay();

    public abstract DateTimeField secondOfMinute();

    public abstract DateTimeField weekOfWeekyear();

    public abstract DateTimeField weekyearOfCentury();

    public abstract DateTimeField year();

    public abstract DateTimeField yearOfCentury();

    public abstract DateTimeField yearOfEra();

    public abstract DateTimeField weekOfYear();


    /**
     * Fills an int array from the period and a single duration value; each subclass sets the
     * array's length and order.
     */
    public abstract int[] getValues(ContactItem period, long duration);

    /**
     * Takes the span as a start and an end value, where getValues takes one duration.
     */
    public abstract int[] getValuesInterval(ContactItem period, long start, long end);


    public abstract DurationField centuries();

    public abstract DurationField days();

    public abstract DurationField eras();

    public abstract DurationField halfdays();

    public abstract DurationField hours();

    public abstract DurationField milliseconds();

    public abstract DurationField minutes();

    public abstract DurationField months();

    public abstract DurationField seconds();

    public abstract DurationField weeks();

    public abstract DurationField weekyears();

    public abstract DurationField years();


    public abstract DateTimeZone zone();

    public abstract Chronology2 withUtc();


    public abstract Chronology2 withZone(DateTimeZone dateTimeZone);


}
