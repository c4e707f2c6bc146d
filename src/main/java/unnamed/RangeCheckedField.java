/*
 * Year field in which each read and write of a year is delegated to the chronology. Values are
 * read with getYear and written with setYear. set, setExtended and add check the target year
 * against the chronology's bounds first. The rounding methods build on getYearMillis, the start
 * instant of a given year.
 */
package unnamed;

/**
 * Year field whose values and arithmetic come from the chronology's year calculations.
 */
public class RangeCheckedField extends ImpreciseField {

    public final YearChronology chronology;

    public RangeCheckedField(YearChronology chronology) {
        // The average millis per year serves as the unit length given to the imprecise base class,
        // because real year lengths vary.
        super(FieldKind.year(), chronology.getAverageMillisPerYear());
        this.chronology = chronology;
    }

    @Override
    public long roundFloor(long millis) {
        return chronology.getYearMillis(get(millis));
    }

    @Override
    public long set(long millis, int value) {
        FieldChecks.verifyValueBounds(this, value, chronology.getMinYear(), chronology.getMaxYear());
        return chronology.setYear(millis, value);
    }

    @Override
    public long setExtended(long millis, int value) {
        // Allows one year past each bound, from minYear - 1 through maxYear + 1.
        FieldChecks.verifyValueBounds(this, value, chronology.getMinYear() - 1, chronology.getMaxYear() + 1);
        return chronology.setYear(millis, value);
    }

    @Override
    public long add(long millis, long value) {
        // The long amount is narrowed through safeToInt before it is handed to the int overload.
        int v = FieldChecks.safeToInt(value);
        return add(millis, v);
    }

    @Override
    public long getDifferenceAsLong(long start, long end) {
        // getYearDifference is always called with the later instant first, and the result is
        // negated when start precedes end, so start one year before end gives -1.
        if (start < end) {
            return -chronology.getYearDifference(end, start);
        } else {
            return chronology.getYearDifference(start, end);
        }
    }

    @Override
    public long add(long millis, int value) {
        if (value == 0) {
            return millis;
        }
        // Adding goes through set, so a year outside the chronology's minimum or maximum is
        // rejected by its bounds check.
        return set(millis, FieldChecks.safeAdd(get(millis), value));
    }

    @Override
    public int get(long millis) {
        return chronology.getYear(millis);
    }

    @Override
    public DurationField getDurationUnit() {
        return chronology.years();
    }

    @Override
    public int getMaximumValue() {
        return chronology.getMaxYear();
    }

    @Override
    public int getMinimumValue() {
        return chronology.getMinYear();
    }

    @Override
    public DurationField getRangeDurationUnit() {
        return null;
    }

    @Override
    public boolean isLeap(long millis) {
        return chronology.isLeapYear(get(millis));
    }

    @Override
    public long remainder(long millis) {
        // An instant 5 seconds after its year's start gives 5000.
        return millis - roundFloor(millis);
    }

    @Override
    public long roundCeiling(long millis) {
        int year = get(millis);
        long yearMillis = chronology.getYearMillis(year);
        // An instant exactly at a year's start is its own ceiling, and any other instant rounds up
        // to the start of the next year.
        if (millis != yearMillis) {
            yearMillis = chronology.getYearMillis(year + 1);
        }
        return yearMillis;
    }
}
