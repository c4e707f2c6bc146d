package unnamed;

/**
 * OffsetDateTimeField adds a fixed offset to the values of a wrapped
 * DateTimeField, increasing or decreasing them by that offset.
 */
public class OffsetDateTimeField extends DelegatedField {
    
    private final int minValue;
    private final int maxValue;

    private final int offset;

    /**
     * Constructor
     * 
     * @param dateTimeField
     *            The DateTimeField that will be delegated to
     * @param offset
     *            The offset value to be added to the values of the specified
     *            DateTimeField.
     */
    public OffsetDateTimeField(DateTimeField dateTimeField, int offset) {
        this(dateTimeField, dateTimeField == null ? null : dateTimeField.getDurationField(), offset, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    /**
     * Constructor with a given DurationField
     * 
     * @param dateTimeField
     *            The DateTimeField that will be delegated to
     * @param durationField
     *            The DurationField passed to the delegated field
     * @param offset
     *            The offset value to be added to the values of the specified
     *            DateTimeField.
     */
    public OffsetDateTimeField(DateTimeField dateTimeField,
            DurationField durationField, int offset) {
        this(dateTimeField, durationField, offset, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    /**
     * Constructor to set certain range of values for the field
     * 
     * @param dateTimeField
     *            The DateTimeField that will be delegated to
     * @param durationField
     *            The DurationField passed to the delegated field
     * @param offset
     *            The offset value to be added to the values of the specified
     *            DateTimeField.
     * @param minValue
     *            Minimum valid value for the DateTimeField. This minimum value
     *            is inclusive.
     * @param maxValue
     *            Maximum valid value for the DateTimeField. This maximum value
     *            is inclusive.
     */
    public OffsetDateTimeField(DateTimeField dateTimeField,
            DurationField durationField, int offset, int minValue,
            int maxValue) {
        super(dateTimeField, durationField);
        if (offset == 0) {
            throw new IllegalArgumentException("The offset cannot be zero");
        }
        this.offset = offset;
        if (minValue < dateTimeField.getMinimumValue() + offset) {
            this.minValue = dateTimeField.getMinimumValue() + offset;
        } else {
            this.minValue = minValue;
        }
        if (maxValue > dateTimeField.getMaximumValue() + offset) {
            this.maxValue = dateTimeField.getMaximumValue() + offset;
        } else {
            this.maxValue = maxValue;
        }
    }

    public int get(long instant) {
        return super.get(instant) + offset;
    }

    public long add(long instant, int value) {

        long newInstant = super.add(instant, value);
        FieldChecks.verifyValueBounds(this, get(newInstant), minValue, maxValue);
        return newInstant;

    }

    public long remainder(long instant) {
        return getWrappedField().remainder(instant);
    }

    public long roundCeiling(long instant) {
        return getWrappedField().roundCeiling(instant);
    }

    public DurationField getLeapDurationField() {
        return getWrappedField().getLeapDurationField();
    }

    public int getMaximumValue() {
        return maxValue;
    }

    public int getMinimumValue() {
        return minValue;
    }

    public boolean isLeap(long instant) {
        return getWrappedField().isLeap(instant);
    }

    public long roundFloor(long instant) {
        return getWrappedField().roundFloor(instant);
    }

    public long roundHalfCeiling(long instant) {
        return getWrappedField().roundHalfCeiling(instant);
    }

    public long roundHalfEven(long instant) {
        return getWrappedField().roundHalfEven(instant);
    }

    public long roundHalfFloor(long instant) {
        return getWrappedField().roundHalfFloor(instant);
    }

    public long set(long instant, int text) {
        FieldChecks.verifyValueBounds(this, text, minValue, maxValue);
        instant = super.set(instant, text - offset);
        return instant;
    }
}
