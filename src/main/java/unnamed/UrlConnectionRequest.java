package unnamed;

import java.net.HttpURLConnection;

/**
 * A request over an {@link HttpURLConnection} that has its method set and is not yet connected.
 */
public final class UrlConnectionRequest {

    public final HttpURLConnection connection;

    public UrlConnectionRequest(HttpURLConnection connection) {
        this.connection = connection;
    }
}
