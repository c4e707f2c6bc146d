package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * A Properties class over the "properties" files located in the classpath.
 * 
 */
public class ClasspathProperties extends PropertiesSource {

    public ClasspathProperties(String filename) {
        super(loadProperties(filename));
    }

    /**
     * Load all the properties files identified by the filename.
     * 
     * @param filename the resource name to look up.
     * @return the Properties instance maybe empty not null.
     */
    public static Properties loadProperties(String filename) {
        Properties properties = new Properties();
        // All matching resources load into one Properties, so for a repeated key the later file's
        // value wins.
        for (URL url : ResourceLocator.findResources(filename)) {
            try (InputStream fileAsInput = url.openStream()) {
                properties.load(fileAsInput);
            } catch (IOException e) {
                // An unreadable resource is logged and skipped. The result may be partial or
                // empty, but never null.
                LogUtils.log("Unable to read " + url, e);
            }
        }
        return properties;
    }

    @Override
    public int getPriority() {
        return 0;
    }

}
