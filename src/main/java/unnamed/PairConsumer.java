package unnamed;

/**
 * An operation on two arguments that hands back nothing.
 */
public interface PairConsumer<T, U> {

    void accept(T first, U second);
}
