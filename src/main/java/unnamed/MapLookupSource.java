package unnamed;

import java.util.Map;

/**
 * A map data lookup source provider
 */

public interface MapLookupSource {

    /**
     * Fetch the primary source map based on the given name
     */
    Map<String, String> fetchPrimary(String name);

    /**
     * Fetch the secondary source map based on the given name
    */
    Map<String, String> fetchSecondary(String name);

}
