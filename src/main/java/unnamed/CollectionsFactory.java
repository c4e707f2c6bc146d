package unnamed;

import java.util.HashSet;

/**
 * Class to hold factory methods for the commonly used collections
 * 
 */
public final class CollectionsFactory {

    /**
     * Creates an instance of HashSet
     * 
     * @return HashSet
     */
    public static <E> HashSet<E> newHashSet() {
        // Returns a new empty set on every call. Nothing is shared between callers.
        return new HashSet<E>();
    }

}
