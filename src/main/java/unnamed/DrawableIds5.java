/*
 * Holds one int constant, which is inlined into callers at compile time.
 */
package unnamed;

public final class DrawableIds5 {
    public static final int abc_vector_test = 2131230849;
}
