package unnamed;

/**
 * Base of instants: equal when they are the same millisecond.
 */
public abstract class BaseInstant implements RecurrenceDate {

    @Override
    public boolean equals(Object o) {
        return o instanceof RecurrenceDate && ((RecurrenceDate) o).getMillis() == getMillis();
    }

    @Override
    public int hashCode() {
        return (int) (getMillis() ^ (getMillis() >>> 32));
    }
}
