package unnamed;

import java.util.Properties;

/**
 * Settings read from properties; sources with a higher priority win.
 */
public abstract class PropertiesSource {

    public final Properties properties;

    public PropertiesSource(Properties properties) {
        this.properties = properties;
    }

    public abstract int getPriority();
}
