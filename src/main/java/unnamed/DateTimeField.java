package unnamed;

/**
 * A field of a date-time (year, month of year, hour of day ...): reads it from an instant,
 * sets it, adds to it, and rounds an instant to it.
 */
public abstract class DateTimeField {

    public abstract int get(long instant);

    public abstract long set(long instant, int value);

    public abstract long add(long instant, int value);

    public abstract long roundFloor(long instant);

    public abstract int getMinimumValue();

    public abstract int getMaximumValue();

    /** The unit this field counts in. */
    public abstract DurationField getDurationField();

    public boolean isLeap(long instant) {
        return false;
    }

    public DurationField getLeapDurationField() {
        return null;
    }

    public long roundCeiling(long instant) {
        long floor = roundFloor(instant);
        return floor == instant ? instant : add(floor, 1);
    }

    public long roundHalfFloor(long instant) {
        long floor = roundFloor(instant);
        long ceiling = roundCeiling(instant);
        return instant - floor <= ceiling - instant ? floor : ceiling;
    }

    public long roundHalfCeiling(long instant) {
        long floor = roundFloor(instant);
        long ceiling = roundCeiling(instant);
        return ceiling - instant <= instant - floor ? ceiling : floor;
    }

    public long roundHalfEven(long instant) {
        long floor = roundFloor(instant);
        long ceiling = roundCeiling(instant);
        long diffFromFloor = instant - floor;
        long diffToCeiling = ceiling - instant;
        if (diffFromFloor < diffToCeiling) {
            return floor;
        }
        if (diffToCeiling < diffFromFloor) {
            return ceiling;
        }
        return (get(ceiling) & 1) == 0 ? ceiling : floor;
    }

    public long remainder(long instant) {
        return instant - roundFloor(instant);
    }
}
