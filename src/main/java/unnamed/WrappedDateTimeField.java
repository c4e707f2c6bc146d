package unnamed;

public class WrappedDateTimeField extends UnitDateTimeField {


    public final DurationField rangeField;

    
    public final int wrapSize;

    
    public WrappedDateTimeField(FieldKind fieldKind, DurationField field,
                                DurationField rangeField) {
        super(fieldKind, field);
        if (!rangeField.isPrecise()) {
            throw new IllegalArgumentException(
                    "Range duration field must be precise");
        }
        // For example, a 60000 ms range over a 1000 ms unit gives 60, so values run from 0 to 59.
        wrapSize = (int)(rangeField.getUnitMillis() / getUnitMillis());

        if (wrapSize < 2) {
            throw new IllegalArgumentException("The effective range must be at least 2");
        }
        
        this.rangeField = rangeField;
    }

    /**
     * Set the particular field in the millisecond instant by adding or
     * subtracting milliseconds as necessary.
     *
     * @param instant the instant in milliseconds
     * @param value the value involved in the operation
     * @return the modified milliseconds
     */
    @Override
    public long set(long instant, int value) {
        FieldChecks.verifyValueBounds(this, value, getMinValue(), getMaxValue());
        // Moves by whole units. For example, a current value of 59 set to 10 subtracts 49 units.
        return instant + (value - getWrappedValue(instant)) * unitMillis;
    }

    @Override
    public int getWrappedValue(long instant) {
        if (instant >= 0) {
            return (int)((instant / getUnitMillis()) % wrapSize);
        } else {
            // The one-millisecond shift makes negative instants wrap downward. With a 1000 ms unit
            // and size 60, -1 and -1000 give 59, and -1001 gives 58.
            return wrapSize - 1 + (int)(((instant + 1) / getUnitMillis()) % wrapSize);
        }
    }

    @Override
    public int getMaxValue() {
        return wrapSize - 1;
    }

    @Override
    public DurationField getRangeDurationField() {
        return rangeField;
    }
}
