/*
 * Loads ical4j.properties once, at class initialization, and answers key lookups from it.
 */
package unnamed;

import java.util.Properties;

public final class SystemConfig {
    public static final Properties properties = new Properties();

    static {
        try {
            properties.load(AssetLoader.getResourceAsStream("ical4j.properties"));
        } catch (Exception ignored) {
            // a missing or unreadable file leaves only the system properties
        }
    }

    public static String getProperty(String key) {
        String property = properties.getProperty(key);
        // A key in the file wins over a system property of the same name.
        return property == null ? System.getProperty(key) : property;
    }
}
