package unnamed;

import org.apache.http.ProtocolVersion;

/**
 * Read-only view of a name, a key and ProtocolVersion settings.
 */
public interface Descriptor {

    String getName();

    ProtocolVersion getSettings();

    String getKey();
}
