package unnamed;

import java.util.Properties;

/**
 * The settings MIME messages are made and read with.
 */
public class MailSession {

    public final Properties properties;

    public MailSession(Properties properties) {
        this.properties = properties == null ? new Properties() : properties;
    }

    /**
     * A session over the given properties; no authenticator is used for parsing and writing.
     */
    public static MailSession getInstance(Properties properties, Object authenticator) {
        return new MailSession(properties);
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
