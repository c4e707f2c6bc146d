/*
 * Supplies a Dependency that is always null.
 */
package unnamed;

public final class NullProvider {
    public static final Dependency nothing() {
        return null;
    }
}
