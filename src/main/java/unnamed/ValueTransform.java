package unnamed;

import kotlin.Function;

/**
 * A one-argument function from P to R, usable wherever a Function of R is expected.
 */
public interface ValueTransform<P, R> extends Function<R> {
    R invoke(P p);
}
