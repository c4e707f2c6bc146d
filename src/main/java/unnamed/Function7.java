package unnamed;

/**
 * Adds no members; only the result type R reaches Callback4.
 */
public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Callback4<R> {
}
