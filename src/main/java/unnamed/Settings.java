/*
 * Defines settings made of flags and named properties with a chronology type; withFlags and
 * withProperty return a Settings.
 */
package unnamed;

import java.util.Map;

public interface Settings {
    Settings withFlags(int flags);

    Settings withProperty(CriticalMessage property);

    ChronologyType getType();

    int getFlags();

    Map<String, CriticalMessage> getProperties();
}
