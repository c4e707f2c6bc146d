package unnamed;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A period type provides the fields that a period supports.
 * <p/>
 * For example, hour, minute, second and millis is a time-based period type.
 */
public class PeriodType implements Serializable {

    /** Serialization version */
    private static final long serialVersionUID = 2274324892792009998L;

    /** Cache of period types */
    public static final Map<PeriodType, Object> typeCache = new HashMap<PeriodType, Object>(32);


    //-----------------------------------------------------------------------
    /**
     * Gets the standard period type which contains:
     * years, months, weeks, days, hours, minutes, seconds and millis.
     *
     * @return the standard period type
     */
    public static PeriodType standardPeriodType() {
        // Built on first use and cached without synchronization. Concurrent first calls may each
        // build an instance, but these are equal by field types.
        PeriodType type = standardCache;
        if (type == null) {
            // Maps each standard index (YEAR_INDEX to MILLI_INDEX) to a position in this type.
            // Here it is the identity, so DAY_INDEX 3 reads field 3.
            type = new PeriodType("Standard",
                    new DurationFieldType[]{
                            DurationFieldType.years(),
                            DurationFieldType.months(),
                            DurationFieldType.weeks(),
                            DurationFieldType.days(),
                            DurationFieldType.hours(),
                            DurationFieldType.minutes(),
                            DurationFieldType.seconds(),
                            DurationFieldType.millis()
                    },
                    new int[]{0, 1, 2, 3, 4, 5, 6, 7});
            standardCache = type;
        }
        return type;
    }

    /** Cached type */
    public static PeriodType standardCache;


    public static PeriodType timePeriodType() {
        PeriodType type = timeCache;
        if (type == null) {
            // Standard indices 0-3 (years to days) map to -1, meaning unsupported. HOUR_INDEX 4
            // maps to position 0, so getIndexedValue(period, 4) reads period value 0.
            type = new PeriodType("Time",
                    new DurationFieldType[]{
                            DurationFieldType.hours(),
                            DurationFieldType.minutes(),
                            DurationFieldType.seconds(),
                            DurationFieldType.millis()
                    },
                    new int[]{-1, -1, -1, -1, 0, 1, 2, 3});
            timeCache = type;
        }
        return type;
    }

    /** Cached type */
    public static PeriodType timeCache;

    /** Cached array of the field types */
    public final DurationFieldType[] fieldTypes;
    /** Cached array of the field indices */
    public final int[] indices;


    /**
     * Constructor.
     *
     * @param fieldTypes  cached array of the field types
     * @param indices  cached array of the indices
     */
    public PeriodType(String name, DurationFieldType[] fieldTypes, int[] indices) {
        // The arrays are stored as given, so later changes by the caller show through in this
        // type.
        this.name = name;
        this.fieldTypes = fieldTypes;
        this.indices = indices;
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the field at the specified index.
     *
     * @param index  the index to retrieve
     * @return the field at the specified index
     */
    public DurationFieldType getFieldType(int index) {
        // Index is a position in fieldTypes, 0 to size() - 1. Anything else throws
        // ArrayIndexOutOfBoundsException.
        return fieldTypes[index];
    }

    /**
     * Gets the index of the {@link DurationFieldType field} or -1 if not present.
     * <p/>
     * The range of values returned is from 0 to {@link #size()} - 1.
     *
     * @param type  the field to check
     * @return the index of the DurationFieldType
     */
    public int indexOf(DurationFieldType type) {
        int size = size();
        for (int i = 0; i < size; i++) {
            // Compares by identity, so only the same DurationFieldType instance matches.
            if (fieldTypes[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns true if the type supports the field.
     * <p/>
     * This is determined using the DurationFieldType.
     *
     * @param type  the field to check
     * @return true if the DurationFieldType is one of the types of this period
     */
    public boolean isSupported(DurationFieldType type) {
        return (indexOf(type) >= 0);
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the value from a ContactItem at the indexed element of this period type.
     * <p/>
     * If the period does not support that particular field a zero is returned.
     *
     * @param period  the ContactItem to query, not null
     * @param index  the element index to use
     * @return the value of the field, zero if unsupported field
     */
    public int getIndexedValue(ContactItem period, int index) {
        // index is a standard index (0-7, per the constants below), not a fieldTypes position. An
        // unsupported field is stored as -1 and reads as zero.
        int realIndex = indices[index];
        return (realIndex == -1 ? 0 : period.getValue(realIndex));
    }

    //-----------------------------------------------------------------------
    /**
     * Gets the number of fields supported by this period retrievable via indexing.
     * <p/>
     * This is the maximum valid index plus one.
     *
     * @return the number of supported fields, zero if none
     */
    public int size() {
        return fieldTypes.length;
    }


    //-----------------------------------------------------------------------
    /**
     * Compares this type with another to see if they are equal.
     * <p/>
     * To be equal the types must have the same ordered list of DurationFieldTypes.
     *
     * @param periodType  a period type to compare to
     * @return true if the two types are equal
     */
    @Override
    public boolean equals(Object periodType) {
        if (this == periodType) {
            return true;
        }
        if (periodType instanceof PeriodType == false) {
            return false;
        }
        PeriodType other = (PeriodType) periodType;
        // Only field types count. Two types with equal field lists but different names or indices
        // are equal, so they share one typeCache key.
        return Arrays.equals(fieldTypes, other.fieldTypes);
    }

    /**
     * Gets a hash code for the PeriodType compatible with equals.
     *
     * @return suitable hashcode
     */
    @Override
    public int hashCode() {
        // Sum of element hashes. It ignores order but stays consistent with equals, since equal
        // arrays give equal sums.
        int total = 0;
        for (int i = 0; i < fieldTypes.length; i++) {
            total += fieldTypes[i].hashCode();
        }
        return total;
    }

    /** The name of the period type, such as 'Standard' or 'Time' */
    public final String name;

    /**
     * Gets the name of the PeriodType.
     *
     * @return the name of the PeriodType
     */
    public String getName() {
        return name;
    }

    //-----------------------------------------------------------------------
    /**
     * Output the time type as a string, which is simply the name.
     *
     * @return the name of the period type
     */
    @Override
    public String toString() {
        return "PeriodType[" + getName() + "]";
    }

    // Indexes
    //-----------------------------------------------------------------------
    /** Index for the years field */
    public static int YEAR_INDEX = 0;
    /** Index for the months field */
    public static int MONTH_INDEX = 1;
    /** Index for the weeks field */
    public static int WEEK_INDEX = 2;
    /** Index for the days field */
    public static int DAY_INDEX = 3;
    /** Index for the hours field */
    public static int HOUR_INDEX = 4;
    /** Index for the minutes field */
    public static int MINUTE_INDEX = 5;
    /** Index for the seconds field */
    public static int SECOND_INDEX = 6;
    /** Index for the millis field */
    public static int MILLI_INDEX = 7;
}
