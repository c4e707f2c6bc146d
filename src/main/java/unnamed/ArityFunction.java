package unnamed;

/**
 * A function with an arity.
 */
public interface ArityFunction<T> extends Callback4<T> {
    /**
     * @return the arity (ie the number of input args) of this function.
     */
    int getArity();

}
