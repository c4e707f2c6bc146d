/*
 * Holds an optional instant and an optional time zone and turns them into a Calendar; EMPTY has
 * neither, so it yields the current time in the default zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarSource
{

    public static final CalendarSource EMPTY = new CalendarSource(null, null);
    public final Long timeMillis;
    public final TimeZone timeZone;

    public CalendarSource(Long timeMillis, TimeZone timeZone)
    {
        this.timeMillis = timeMillis;
        this.timeZone = timeZone;
    }

    public static CalendarSource getEmpty()
    {
        return EMPTY;
    }

    public Calendar toCalendar()
    {
        return toCalendarInZone(timeZone);
    }

    public Calendar toCalendarInZone(TimeZone zone)
    {
        Calendar calendar;
        // A null zone falls back to the default zone, and a null timeMillis leaves the calendar at
        // the current time.
        if(zone == null)
            calendar = Calendar.getInstance();
        else
            calendar = Calendar.getInstance(zone);
        if(timeMillis != null)
            calendar.setTimeInMillis(timeMillis.longValue());
        return calendar;
    }

}
