/*
 * A fixed set of duration kinds, each a singleton identified by its name. forName looks a kind up
 * in ALL, readResolve uses it so deserialized kinds come back as the same instances, and getField
 * maps a kind to the matching duration field of a given chronology.
 */
package unnamed;

import java.io.Serializable;

/**
 * The kinds of duration a period is made of, from years down to milliseconds; one instance per
 * kind, so kinds compare with ==.
 */
public final class DurationFieldType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final DurationFieldType YEARS = new DurationFieldType("years", 0);
    public static final DurationFieldType MONTHS = new DurationFieldType("months", 1);
    public static final DurationFieldType WEEKS = new DurationFieldType("weeks", 2);
    public static final DurationFieldType DAYS = new DurationFieldType("days", 3);
    public static final DurationFieldType HOURS = new DurationFieldType("hours", 4);
    public static final DurationFieldType MINUTES = new DurationFieldType("minutes", 5);
    public static final DurationFieldType SECONDS = new DurationFieldType("seconds", 6);
    public static final DurationFieldType MILLIS = new DurationFieldType("millis", 7);
    /**
     * These four kinds share ordinal -1, so the ordinal does not tell them apart; their names do.
     */
    public static final DurationFieldType ERAS = new DurationFieldType("eras", -1);
    public static final DurationFieldType CENTURIES = new DurationFieldType("centuries", -1);
    public static final DurationFieldType WEEKYEARS = new DurationFieldType("weekyears", -1);
    public static final DurationFieldType HALFDAYS = new DurationFieldType("halfdays", -1);
    /**
     * forName searches this array in order; the names are distinct, so each name matches one kind.
     */
    public static final DurationFieldType[] ALL = {
        YEARS, MONTHS, WEEKS, DAYS, HOURS, MINUTES, SECONDS, MILLIS, ERAS, CENTURIES, WEEKYEARS, HALFDAYS,
    };

    public final String name;
    /** The position of the kind in the standard period type, -1 for kinds it lacks. */
    public final int ordinal;

    /**
     * Private, so the twelve constants are the only kinds created here; deserialization can still
     * make copies, which readResolve swaps out.
     */
    private DurationFieldType(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * Replacing the copy just read with the constant keeps == comparisons working after
     * deserialization; a name not in ALL leaves the copy as read.
     */
    private Object readResolve() {
        DurationFieldType type = forName(name);
        return type != null ? type : this;
    }

    /**
     * These accessors return the shared constants, never new instances.
     */
    public static DurationFieldType years() {
        return YEARS;
    }

    public static DurationFieldType months() {
        return MONTHS;
    }

    public static DurationFieldType weeks() {
        return WEEKS;
    }

    public static DurationFieldType days() {
        return DAYS;
    }

    public static DurationFieldType hours() {
        return HOURS;
    }

    public static DurationFieldType minutes() {
        return MINUTES;
    }

    public static DurationFieldType seconds() {
        return SECONDS;
    }

    public static DurationFieldType millis() {
        return MILLIS;
    }

    /** The kind of that name, or null. */
    public static DurationFieldType forName(String name) {
        // A linear scan over the twelve kinds; a null name matches nothing, since equals(null) is
        // false, and gives null.
        for (DurationFieldType type : ALL) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /** The duration field of this kind in the chronology. */
    public DurationField getField(Chronology2 chronology) {
        // Every name but the eleven listed, millis included, falls to the default and gets the
        // chronology's milliseconds field.
        switch (name) {
            case "years":
                return chronology.years();
            case "months":
                return chronology.months();
            case "weeks":
                return chronology.weeks();
            case "days":
                return chronology.days();
            case "hours":
                return chronology.hours();
            case "minutes":
                return chronology.minutes();
            case "seconds":
                return chronology.seconds();
            case "eras":
                return chronology.eras();
            case "centuries":
                return chronology.centuries();
            case "weekyears":
                return chronology.weekyears();
            case "halfdays":
                return chronology.halfdays();
            default:
                // Example: MILLIS, named "millis", has no case of its own and reaches here.
                return chronology.milliseconds();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
