/*
 * Static helper that creates an empty HashMap, with its key and value types inferred at the call
 * site.
 */
package unnamed;

import java.util.HashMap;

public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
