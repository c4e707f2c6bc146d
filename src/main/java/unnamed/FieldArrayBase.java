/*
 * Holds a period as one int amount per kind of its PeriodType, indexed as the type orders them. A
 * duration is split by the chronology's ProtoCodec. Any other object goes to the first converter
 * whose supported type it matches, which picks the type if none is given and fills the array.
 * Later calls set, copy or add amounts by index or by kind. A kind the type lacks is accepted only
 * with an amount of zero.
 */
package unnamed;

/**
 * A period held as an array of amounts, one per kind of its period type. It can be made from a
 * duration (split into the precise kinds) or converted from another object (a period, an int
 * array holder, ISO period text) by the matching converter.
 */
public abstract class FieldArrayBase implements FieldsAssembler {

    /**
     * The constructor that takes an object tries every entry, and when more than one matches, the
     * last in this order is used.
     */
    public static final FieldProvider[] CONVERTERS = {
        ContactInfoSerializer.INSTANCE, IntArraySerializer.INSTANCE, StringPatternType.INSTANCE,
    };

    public final PeriodType type;
    public int[] values;

    public FieldArrayBase(long duration, PeriodType type, Chronology2 chronology) {
        // A null type means the standard period type. It is assigned before the amounts are
        // computed.
        this.type = type != null ? type : PeriodType.standardPeriodType();
        this.values = ProtoCodec.forChronology(chronology).getValues(this, duration);
    }

    public FieldArrayBase(Object period, PeriodType type, Chronology2 chronology) {
        FieldProvider converter = null;
        for (FieldProvider candidate : CONVERTERS) {
            // A null period matches no converter and so ends in the IllegalArgumentException
            // below.
            if (period != null && candidate.getSupportedType().isInstance(period)) {
                converter = candidate;
            }
        }
        if (converter == null) {
            throw new IllegalArgumentException("No period converter for " + (period == null ? "null" : period.getClass().getName()));
        }
        // The type must be set before the array is sized, because size() reads it.
        this.type = type != null ? type : converter.getField(period);
        this.values = new int[size()];
        converter.assemble(this, period, ProtoCodec.forChronology(chronology));
    }

    @Override
    public PeriodType getPeriodType() {
        return type;
    }

    public PeriodType getType() {
        return type;
    }

    @Override
    public int size() {
        return type.size();
    }

    @Override
    public int getValue(int index) {
        return values[index];
    }

    public void setValue(int index, int value) {
        values[index] = value;
    }

    public void setValues(int[] values) {
        // Copies exactly as many amounts as this period holds. Extra source entries are ignored,
        // and a shorter source throws IndexOutOfBoundsException.
        System.arraycopy(values, 0, this.values, 0, this.values.length);
    }

    public void setField(DurationFieldType field, int value) {
        int index = type.indexOf(field);
        // A kind the type lacks is ignored when set to zero. Any other amount throws.
        if (index == -1) {
            if (value != 0) {
                throw new IllegalArgumentException("Period does not support field '" + field.getName() + "'");
            }
        } else {
            values[index] = value;
        }
    }

    public void increment(int index, int value) {
        // Throws ArithmeticException on int overflow, for example Integer.MAX_VALUE plus 1,
        // instead of wrapping.
        values[index] = FieldChecks.safeAdd(values[index], value);
    }

    public void setFrom(ContactItem period) {
        // The amounts are built in a new array and swapped in at the end, so an exception partway
        // leaves the old amounts as they were. A null period sets every amount to zero.
        int[] newValues = new int[size()];
        if (period != null) {
            for (int i = 0; i < period.size(); i++) {
                int index = type.indexOf(period.getPeriodType().getFieldType(i));
                if (index == -1) {
                    if (period.getValue(i) != 0) {
                        throw new IllegalArgumentException("Period does not support field '"
                                + period.getPeriodType().getFieldType(i).getName() + "'");
                    }
                } else {
                    newValues[index] = period.getValue(i);
                }
            }
        }
        values = newValues;
    }

    public void add(ContactItem period) {
        if (period != null) {
            for (int i = 0; i < period.size(); i++) {
                int index = type.indexOf(period.getPeriodType().getFieldType(i));
                if (index == -1) {
                    if (period.getValue(i) != 0) {
                        throw new IllegalArgumentException("Period does not support field '"
                                + period.getPeriodType().getFieldType(i).getName() + "'");
                    }
                } else {
                    // Unlike setFrom, this changes the amounts in place, so an exception on a
                    // later kind leaves the earlier kinds already added.
                    increment(index, period.getValue(i));
                }
            }
        }
    }
}
