/*
 * A base for date-time fields measured in one fixed-length unit: the constructor checks the unit
 * and caches its length, and subclasses supply the wrapped value, maximum and range field that
 * get, getMinimumValue and getMaximumValue delegate to.
 */
package unnamed;

/**
 * A date-time field counting in a precise unit (seconds of minute, hours of day ...): its
 * value is the instant divided by the unit, wrapped into its range.
 */
public abstract class UnitDateTimeField extends DateTimeField {

    public final FieldKind kind;
    public final DurationField unitField;
    public final long unitMillis;

    public UnitDateTimeField(FieldKind kind, DurationField unit) {
        // Only a precise unit has one fixed length in milliseconds, which roundFloor relies on.
        if (!unit.isPrecise()) {
            throw new IllegalArgumentException("Unit duration field must be precise");
        }
        this.kind = kind;
        this.unitField = unit;
        this.unitMillis = unit.getUnitMillis();
        // Checked after the assignment; a unit below one millisecond would make floorMod divide by
        // zero.
        if (unitMillis < 1) {
            throw new IllegalArgumentException("The unit milliseconds must be at least 1");
        }
    }

    public final long getUnitMillis() {
        return unitMillis;
    }

    public abstract int getWrappedValue(long instant);

    public abstract int getMaxValue();

    public abstract DurationField getRangeDurationField();

    public int getMinValue() {
        return 0;
    }

    @Override
    public int get(long instant) {
        return getWrappedValue(instant);
    }

    @Override
    public int getMinimumValue() {
        return getMinValue();
    }

    @Override
    public int getMaximumValue() {
        return getMaxValue();
    }

    /**
     * Adding goes through the unit field, so the value counts whole units and is not wrapped into
     * this field's range.
     */
    @Override
    public long add(long instant, int value) {
        return unitField.add(instant, value);
    }

    @Override
    public long roundFloor(long instant) {
        // floorMod rounds toward negative infinity even before the epoch: with unitMillis 1000,
        // instant -1500 has remainder 500 and floors to -2000.
        return instant - Math.floorMod(instant, unitMillis);
    }

    @Override
    public DurationField getDurationField() {
        return unitField;
    }
}
