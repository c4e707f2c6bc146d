/*
 * Resolves the port for an HTTP host. A positive explicit port wins; otherwise the scheme name,
 * compared case-insensitively, picks 80 for http or 443 for https, and any other scheme throws
 * UnsupportedSchemeException.
 */
package unnamed;

import org.apache.http.HttpHost;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.util.Args;

public class DefaultPortResolver implements Checker {
    public static final DefaultPortResolver INSTANCE = new DefaultPortResolver();

    @Override // unnamed.Checker
    public int evaluate(HttpHost httpHost) throws UnsupportedSchemeException {
        Args.notNull(httpHost, "HTTP host");
        int port = httpHost.getPort();
        // A zero or negative port falls through to the scheme default, so https with no port gives
        // 443.
        if (port > 0) {
            return port;
        }
        String schemeName = httpHost.getSchemeName();
        if (schemeName.equalsIgnoreCase("http")) {
            return 80;
        }
        if (schemeName.equalsIgnoreCase("https")) {
            return 443;
        }
        throw new UnsupportedSchemeException(schemeName + " protocol is not supported");
    }
}
