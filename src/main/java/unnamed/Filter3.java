package unnamed;

/**
 * Interface used to filter objects according to some custom criteria.
 */
public interface Filter3<T> extends Cloneable {

    /**
     * Tests the argument against the filter criteria.
     *
     * @param objectA Object to filter.
     * @return true if the argument passed the filter, otherwise false.
     */
    boolean accept(T objectA);
}
