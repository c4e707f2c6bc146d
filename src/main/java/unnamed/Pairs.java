package unnamed;

/**
 * Static factory so the compiler infers both type arguments for Pair4.
 */
public final class Pairs {

    /**
     * Callers can write pair(a, b) instead of spelling out new Pair4<A, B>(a, b).
     */
    public static final <A, B> Pair4<A, B> pair(final A first, final B second) {
        return new Pair4<>(first, second);
    }
}
