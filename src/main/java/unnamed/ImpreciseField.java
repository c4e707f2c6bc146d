package unnamed;

/**
 * A date-time field whose unit has no fixed length (years, months): subclasses do the
 * arithmetic; the field reports an average unit length.
 */
public abstract class ImpreciseField extends DateTimeField {

    public final FieldKind kind;
    public final long averageUnitMillis;

    public ImpreciseField(FieldKind kind, long averageUnitMillis) {
        this.kind = kind;
        this.averageUnitMillis = averageUnitMillis;
    }

    public abstract long add(long instant, long value);

    public abstract long getDifferenceAsLong(long minuendInstant, long subtrahendInstant);

    /** Sets the value, allowing one step beyond the field's range. */
    public abstract long setExtended(long instant, int value);

    public abstract DurationField getDurationUnit();

    public abstract DurationField getRangeDurationUnit();

    @Override
    public DurationField getDurationField() {
        return getDurationUnit();
    }
}
