package unnamed;

import kotlin.Function;

/**
 * @param <P1> type of the first arg of the function.
 * @param <P2> type of the second arg of the function.
 * @param <P3> type of the third arg of the function.
 * @param <R> type of the return value of the function.
 */
public interface TriFunction<P1, P2, P3, R> extends Function<R> {}
