/*
 * Folds element hash codes into a running hash using multiplier 37.
 */
package unnamed;

public final class HashUtil {

    /**
     * Example: combine(1, 5) gives 42; int overflow wraps silently.
     */
    public static int combine(int hash, int newHash) {
        return 37 * hash + newHash;
    }

    public static int hash(int hash, Object element) {
        int newHash = element != null ? element.hashCode() : 0;
        return combine(hash, newHash);
    }
}
