package unnamed;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Finds resources on the class path.
 */
public final class ResourceLocator {

    /** Every resource of that name the class loader sees; none when it cannot look. */
    public static List<URL> findResources(String name) {
        ClassLoader loader = ResourceLocator.class.getClassLoader();
        try {
            return Collections.list(loader.getResources(name));
        } catch (IOException e) {
            LogUtils.log("Unable to look up " + name, e);
            return Collections.emptyList();
        }
    }
}
