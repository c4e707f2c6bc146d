/*
 * Describes the millisecond duration unit as a singleton whose unit size is 1, so arithmetic on
 * instants is plain overflow-checked long math through Joda-Time's FieldUtils. readResolve returns
 * INSTANCE, so deserialization yields the shared object.
 */
package unnamed;

import java.io.Serializable;
import org.joda.time.field.FieldUtils;

public final class MillisDurationField extends DurationField implements Serializable{
    private static final long serialVersionUID = 2656707858124633367L;

    public static final DurationField INSTANCE = new MillisDurationField();

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public DurationFieldType getType() {
        return DurationFieldType.millis();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public final boolean isPrecise() {
        return true;
    }

    @Override
    public final long getUnitMillis() {
        return 1;
    }

    @Override
    public int getDifference(final long START, final long END) {
        // Returns START minus END; for example, 5000 and 2000 give 3000. ArithmeticException is
        // thrown when the long subtraction overflows or the result falls outside the int range.
        return FieldUtils.safeToInt(FieldUtils.safeSubtract(START, END));
    }

    @Override
    public long getDifferenceAsLong(final long START, final long END) {
        return FieldUtils.safeSubtract(START, END);
    }

    @Override
    public long add(final long START, final int OFFSET) {
        // The int offset widens to long, and overflow throws ArithmeticException.
        return FieldUtils.safeAdd(START, OFFSET);
    }

    @Override
    public long add(final long START, final long AMOUNT) {
        return FieldUtils.safeAdd(START, AMOUNT);
    }

    @Override
    public String toString() {
        return "DurationField[millis]";
    }

    @Override
    public int hashCode() {
        return (int) getUnitMillis();
    }

    @Override
    public int compareTo(final DurationField DF) {
        // Orders fields by unit size. With 1 ms here, any field with a longer unit compares
        // greater and gives -1.
        final long OTHER = DF.getUnitMillis();
        final long THIS = getUnitMillis();
        if (THIS == OTHER) {
            return 0;
        }
        if (THIS < OTHER) {
            return -1;
        }
        return 1;
    }

    @Override
    public boolean equals(final Object OBJ) {
        // Any two MillisDurationField instances are equal, since all share unit 1.
        if (OBJ instanceof MillisDurationField) {
            return getUnitMillis() == ((MillisDurationField) OBJ).getUnitMillis();
        }
        return false;
    }
}
