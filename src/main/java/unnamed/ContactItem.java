package unnamed;

/**
 * A period of time as amounts of each kind its period type holds (years, months ... millis).
 */
public interface ContactItem {

    PeriodType getPeriodType();

    int size();

    /** The amount at the index within the period type. */
    int getValue(int index);
}
