/*
 * Maps a name to a time zone and lists the names it knows.
 */
package unnamed;

import java.util.Set;
import org.joda.time.DateTimeZone;

public interface NameRegistry {
    DateTimeZone lookup(String name);

    Set<String> getNames();
}
