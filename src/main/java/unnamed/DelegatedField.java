/*
 * Every query and calculation goes to the wrapped field, except getDurationField, which returns
 * the duration field chosen at construction.
 */
package unnamed;

/**
 * A date-time field that passes everything to the field it wraps, optionally counting in another
 * duration field.
 */
public abstract class DelegatedField extends DateTimeField {

    public final DateTimeField field;
    public final DurationField durationField;

    public DelegatedField(DateTimeField field, DurationField durationField) {
        if (field == null) {
            throw new IllegalArgumentException("The field must not be null");
        }
        this.field = field;
        // A null duration field falls back to the wrapped field's own, so getDurationField then
        // matches the wrapped field.
        this.durationField = durationField != null ? durationField : field.getDurationField();
    }

    public final DateTimeField getWrappedField() {
        return field;
    }

    @Override
    public int get(long instant) {
        return field.get(instant);
    }

    @Override
    public long set(long instant, int value) {
        // set and add pass through unchanged, so their results follow the wrapped field even when
        // another duration field is reported.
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
    public int getMinimumValue() {
        return field.getMinimumValue();
    }

    @Override
    public int getMaximumValue() {
        return field.getMaximumValue();
    }

    @Override
    public DurationField getDurationField() {
        return durationField;
    }
}
