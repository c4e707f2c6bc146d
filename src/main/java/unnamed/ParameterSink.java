package unnamed;

import java.util.Date;
import java.util.TimeZone;

/**
 * A time zone named by a calendar's TZID: the platform zone of that id, or the zone a VTIMEZONE
 * definition describes.
 */
public class ParameterSink extends TimeZone {

    private static final long serialVersionUID = 1L;

    public final TimeZone zone;

    public ParameterSink(String id, TimeZone zone) {
        this.zone = zone;
        setID(id);
    }

    @Override
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
        return zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
    }

    @Override
    public int getOffset(long date) {
        return zone.getOffset(date);
    }

    @Override
    public void setRawOffset(int offsetMillis) {
        zone.setRawOffset(offsetMillis);
    }

    @Override
    public int getRawOffset() {
        return zone.getRawOffset();
    }

    @Override
    public boolean useDaylightTime() {
        return zone.useDaylightTime();
    }

    @Override
    public boolean inDaylightTime(Date date) {
        return zone.inDaylightTime(date);
    }
}
