package unnamed;

/**
 * An instant in time, in milliseconds from 1970-01-01T00:00Z, read in a chronology.
 */
public interface RecurrenceDate {

    long getMillis();

    Chronology2 getChronology();
}
