package unnamed;

import org.joda.time.DateTimeZone;

/**
 * Converts objects of one type into time values; also where the ISO chronologies come from.
 */
public interface ChronologyProvider {

    /** The type of object this converter reads. */
    Class<?> getSupportedType();

    /** ISO in the default zone. */
    static Chronology2 getDefaultChronology() {
        return IsoChronology2.getInstance(DateTimeZone.getDefault());
    }

    /** ISO in the zone, or in the default zone for null. */
    static Chronology2 getChronology(DateTimeZone zone) {
        return IsoChronology2.getInstance(zone != null ? zone : DateTimeZone.getDefault());
    }
}
