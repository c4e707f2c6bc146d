/*
 * Presents Joda-Time's ISO calendar through the Chronology2 API, with one instance per time zone.
 * Each field and unit accessor wraps the matching Joda field in a Field or Unit adapter that
 * forwards every call unchanged, so Joda does all the calendar arithmetic. getValues and
 * getValuesInterval use those adapters to split a duration or an interval into the units of a
 * period type, largest first. Instances come from a shared cache keyed by zone, and withUtc and
 * withZone also go through that cache.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTimeZone;
import org.joda.time.chrono.ISOChronology;

/**
 * The ISO-8601 calendar in a time zone, with its fields and units taken from Joda-Time's.
 */
public final class IsoChronology2 extends Chronology2 {

    /**
     * Holds one instance per zone and is shared by all threads. A ConcurrentHashMap takes no null
     * key, so a null zone must be mapped to a real zone before any lookup.
     */
    public static final ConcurrentHashMap<DateTimeZone, IsoChronology2> CACHE = new ConcurrentHashMap<DateTimeZone, IsoChronology2>();

    public final org.joda.time.Chronology iso;

    public IsoChronology2(org.joda.time.Chronology iso) {
        this.iso = iso;
    }

    /**
     * computeIfAbsent builds the Joda ISO chronology at most once per zone, even when threads
     * race, so every caller asking for a zone gets the same instance. A null zone throws
     * NullPointerException from the map.
     */
    public static IsoChronology2 getInstance(DateTimeZone zone) {
        return CACHE.computeIfAbsent(zone, z -> new IsoChronology2(ISOChronology.getInstance(z)));
    }

    /** A Joda-Time field seen as a {@link DateTimeField}. */
    public static final class Field extends DateTimeField {
        public final org.joda.time.DateTimeField field;

        public Field(org.joda.time.DateTimeField field) {
            this.field = field;
        }

        @Override
        public int get(long instant) {
            return field.get(instant);
        }

        @Override
        public long set(long instant, int value) {
            return field.set(instant, value);
        }

        @Override
        public long add(long instant, int value) {
            return field.add(instant, value);
        }

        @Override
        public long roundFloor(long instant) {
            return field.roundFloor(instant);
        }

        @Override
        public long roundCeiling(long instant) {
            return field.roundCeiling(instant);
        }

        @Override
        public int getMinimumValue() {
            return field.getMinimumValue();
        }

        @Override
        public int getMaximumValue() {
            return field.getMaximumValue();
        }

        @Override
        public boolean isLeap(long instant) {
            return field.isLeap(instant);
        }

        @Override
        public DurationField getDurationField() {
            // A new adapter is made on each call, so two calls give two different objects around
            // the same Joda unit.
            return new Unit(field.getDurationField());
        }

        @Override
        public DurationField getLeapDurationField() {
            // Joda gives null for a field that has no leap unit, and that null is passed on rather
            // than wrapped.
            return field.getLeapDurationField() != null ? new Unit(field.getLeapDurationField()) : null;
        }
    }

    /** A Joda-Time unit seen as a {@link DurationField}. */
    public static final class Unit extends DurationField {
        public final org.joda.time.DurationField field;

        public Unit(org.joda.time.DurationField field) {
            this.field = field;
        }

        @Override
        public DurationFieldType getType() {
            // The type is looked up by the Joda type's name, so both sets of types must use the
            // same names.
            return DurationFieldType.forName(field.getType().getName());
        }

        @Override
        public boolean isSupported() {
            return field.isSupported();
        }

        @Override
        public boolean isPrecise() {
            return field.isPrecise();
        }

        @Override
        public long getUnitMillis() {
            return field.getUnitMillis();
        }

        @Override
        public long add(long instant, int value) {
            return field.add(instant, value);
        }

        @Override
        public long add(long instant, long value) {
            return field.add(instant, value);
        }

        @Override
        public int getDifference(long minuendInstant, long subtrahendInstant) {
            return field.getDifference(minuendInstant, subtrahendInstant);
        }

        @Override
        public long getDifferenceAsLong(long minuendInstant, long subtrahendInstant) {
            return field.getDifferenceAsLong(minuendInstant, subtrahendInstant);
        }

        @Override
        public int compareTo(DurationField other) {
            // Units are ordered only by their length in milliseconds, so two units of equal length
            // compare as 0.
            return Long.compare(getUnitMillis(), other.getUnitMillis());
        }
    }

    /** The duration split into the period type's precise units, largest first. */
    @Override
    public int[] getValues(ContactItem period, long duration) {
        // Only precise units, such as hours or minutes, take part. Imprecise ones such as months
        // and years stay 0, because a bare duration has no date to measure them from.
        int[] values = new int[period.size()];
        // The loop stops once nothing is left, so the later slots keep their 0.
        for (int i = 0; i < values.length && duration != 0; i++) {
            DurationField field = period.getPeriodType().getFieldType(i).getField(this);
            if (field.isPrecise()) {
                // getDifference(duration, 0) is the number of whole units in what remains. With
                // hours, minutes and seconds, 3,723,000 ms gives 1 hour and leaves 123,000, then 2
                // minutes and leaves 3,000, then 3 seconds.
                int value = field.getDifference(duration, 0L);
                // The product is computed as a long because getUnitMillis is a long, so large
                // units do not overflow int.
                duration -= value * field.getUnitMillis();
                values[i] = value;
            }
        }
        return values;
    }

    /** The interval from start to end as whole units of the period type, largest first. */
    @Override
    public int[] getValuesInterval(ContactItem period, long start, long end) {
        int[] values = new int[period.size()];
        // The loop stops as soon as start has reached end, and the remaining slots stay 0.
        for (int i = 0; i < values.length && start != end; i++) {
            DurationField field = period.getPeriodType().getFieldType(i).getField(this);
            // Counts whole units from the current start. Start is then moved forward by that many
            // units, so each smaller unit measures only what the larger ones left. From 10:00 to
            // 12:45 with hours then minutes, 2 hours moves start to 12:00, and then 45 minutes
            // reaches end.
            int value = field.getDifference(end, start);
            // A count of zero leaves start where it is and does not call add.
            if (value != 0) {
                start = field.add(start, value);
            }
            values[i] = value;
        }
        return values;
    }

    /**
     * Each accessor wraps the Joda field anew on every call. The wrappers hold no state other than
     * the Joda field.
     */
    @Override public DateTimeField clockhourOfDay() { return new Field(iso.clockhourOfDay()); }
    @Override public DateTimeField clockhourOfHalfday() { return new Field(iso.clockhourOfHalfday()); }
    @Override public DateTimeField centuryOfEra() { return new Field(iso.centuryOfEra()); }
    @Override public DateTimeField dayOfMonth() { return new Field(iso.dayOfMonth()); }
    @Override public DateTimeField dayOfWeek() { return new Field(iso.dayOfWeek()); }
    @Override public DateTimeField dayOfYear() { return new Field(iso.dayOfYear()); }
    @Override public DateTimeField halfdayOfDay() { return new Field(iso.halfdayOfDay()); }
    @Override public DateTimeField hourOfDay() { return new Field(iso.hourOfDay()); }
    @Override public DateTimeField hourOfHalfday() { return new Field(iso.hourOfHalfday()); }
    @Override public DateTimeField millisOfDay() { return new Field(iso.millisOfDay()); }
    @Override public DateTimeField millisOfSecond() { return new Field(iso.millisOfSecond()); }
    @Override public DateTimeField minuteOfDay() { return new Field(iso.minuteOfDay()); }
    @Override public DateTimeField minuteOfHour() { return new Field(iso.minuteOfHour()); }
    @Override public DateTimeField monthOfYear() { return new Field(iso.monthOfYear()); }
    @Override public DateTimeField monthOfYearOfEra() { return new Field(iso.monthOfYear()); }
    @Override public DateTimeField secondOfDay() { return new Field(iso.secondOfDay()); }
    @Override public DateTimeField secondOfMinute() { return new Field(iso.secondOfMinute()); }
    @Override public DateTimeField weekOfWeekyear() { return new Field(iso.weekOfWeekyear()); }
    @Override public DateTimeField weekyearOfCentury() { return new Field(iso.weekyearOfCentury()); }
    @Override public DateTimeField year() { return new Field(iso.year()); }
    @Override public DateTimeField yearOfCentury() { return new Field(iso.yearOfCentury()); }
    @Override public DateTimeField yearOfEra() { return new Field(iso.yearOfEra()); }
    @Override public DateTimeField weekOfYear() { return new Field(iso.weekOfWeekyear()); }
    @Override public DurationField centuries() { return new Unit(iso.centuries()); }
    @Override public DurationField days() { return new Unit(iso.days()); }
    @Override public DurationField eras() { return new Unit(iso.eras()); }
    @Override public DurationField halfdays() { return new Unit(iso.halfdays()); }
    @Override public DurationField hours() { return new Unit(iso.hours()); }
    @Override public DurationField milliseconds() { return new Unit(iso.millis()); }
    @Override public DurationField minutes() { return new Unit(iso.minutes()); }
    @Override public DurationField months() { return new Unit(iso.months()); }
    @Override public DurationField seconds() { return new Unit(iso.seconds()); }
    @Override public DurationField weeks() { return new Unit(iso.weeks()); }
    @Override public DurationField weekyears() { return new Unit(iso.weekyears()); }
    @Override public DurationField years() { return new Unit(iso.years()); }

    @Override
    public DateTimeZone zone() {
        return iso.getZone();
    }

    @Override
    public Chronology2 withUtc() {
        // Returns the cached UTC instance, creating it on first use.
        return getInstance(DateTimeZone.UTC);
    }

    @Override
    public Chronology2 withZone(DateTimeZone zone) {
        // A null zone stands for the JVM's default zone as Joda reports it, which also keeps null
        // out of the cache.
        return getInstance(zone != null ? zone : DateTimeZone.getDefault());
    }
}
