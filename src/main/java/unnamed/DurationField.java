package unnamed;

/**
 * A unit of time (millis, hours, months ...) and the arithmetic of adding it to an instant.
 * Precise units have a fixed length; imprecise ones (months, years) depend on the instant.
 */
public abstract class DurationField implements Comparable<DurationField> {

    public abstract DurationFieldType getType();

    public abstract boolean isSupported();

    public abstract boolean isPrecise();

    /** The length of one unit; for imprecise units, an average. */
    public abstract long getUnitMillis();

    public abstract long add(long instant, int value);

    public abstract long add(long instant, long value);

    /** The number of whole units from the subtrahend to the minuend instant. */
    public abstract int getDifference(long minuendInstant, long subtrahendInstant);

    public abstract long getDifferenceAsLong(long minuendInstant, long subtrahendInstant);
}
