/*
 * Offers a static init() that does nothing when called.
 */
package unnamed;

public final class Initializers {
    public static void init() {
    }

}
