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
        this(dateTimeField, dateTimeField == null ? null : dateTimeField.s(), offset, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    /**
     * Constructor with a given RangeDurationField
     * 
     * @param dateTimeField
     *            The DateTimeField that will be delegated to
     * @param durationField
     *            The RangeDurationField passed to the delegated field
     * @param offset
     *            The offset value to be added to the values of the specified
     *            DateTimeField.
     */
    public OffsetDateTimeField(DateTimeField dateTimeField,
            RangeDurationField durationField, int offset) {
        this(dateTimeField, durationField, offset, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    /**
     * Constructor to set certain range of values for the field
     * 
     * @param dateTimeField
     *            The DateTimeField that will be delegated to
     * @param durationField
     *            The RangeDurationField passed to the delegated field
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
            RangeDurationField durationField, int offset, int minValue,
            int maxValue) {
        super(dateTimeField, durationField);
        if (offset == 0) {
            throw new IllegalArgumentException("The offset cannot be zero");
        }
        this.offset = offset;
        if (minValue < dateTimeField.o() + offset) {
            this.minValue = dateTimeField.o() + offset;
        } else {
            this.minValue = minValue;
        }
        if (maxValue > dateTimeField.n() + offset) {
            this.maxValue = dateTimeField.n() + offset;
        } else {
            this.maxValue = maxValue;
        }
    }

    public int b(long instant) {
        return super.b(instant) + offset;
    }

    public long a(long instant, int value) {

        long newInstant = super.a(instant, value);
        uB.h(this, b(newInstant), minValue, maxValue);
        return newInstant;

    }

    public long C(long instant) {
        return W().C(instant);
    }

    public long E(long instant) {
        return W().E(instant);
    }

    public DurationField l() {
        return W().l();
    }

    public int n() {
        return maxValue;
    }

    public int o() {
        return minValue;
    }

    public boolean t(long instant) {
        return W().t(instant);
    }

    public long v(long instant) {
        return W().v(instant);
    }

    public long y(long instant) {
        return W().y(instant);
    }

    public long H(long instant) {
        return W().H(instant);
    }

    public long I(long instant) {
        return W().I(instant);
    }

    public long K(long instant, int text) {
        uB.h(this, text, minValue, maxValue);
        instant = super.K(instant, text - offset);
        return instant;
    }
}
