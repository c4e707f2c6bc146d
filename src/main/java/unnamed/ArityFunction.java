package unnamed;

import kotlin.Function;

/**
 * A function with an arity.
 */
public interface ArityFunction<T> extends Function<T> {
    /**
     * @return the arity (ie the number of input args) of this function.
     */
    int getArity();

}
