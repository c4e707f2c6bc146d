package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections, through a proxy when one is given.
 */
public final class ConnectionFactory {

    public static URLConnection open(URL url, Proxy proxy) throws IOException {
        return proxy == null ? url.openConnection() : url.openConnection(proxy);
    }
}
