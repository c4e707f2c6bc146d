package unnamed;

/**
 * Static factory so the compiler infers both type arguments for Pair3.
 */
public final class Pairs {

    /**
     * Callers can write pair(a, b) instead of spelling out new Pair3<A, B>(a, b).
     */
    public static final <A, B> Pair3<A, B> pair(final A first, final B second) {
        return new Pair3<>(first, second);
    }
}
