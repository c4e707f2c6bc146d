package unnamed;

/**
 * A one-argument function from P to R, usable wherever a Callback4 of R is expected.
 */
public interface ValueTransform<P, R> extends Callback4<R> {
    R invoke(P p);
}
