package unnamed;

import java.net.URI;

import org.apache.http.ProtocolVersion;

/**
 * A request addressed by URI.
 */
public interface ConnectionSource {

    String getMethod();

    URI getUri();

    ProtocolVersion getParameters();
}
