package unnamed;

import java.io.IOException;

/**
 * Opens requests over some HTTP transport.
 */
public abstract class HttpClient {

    public abstract boolean supportsMethod(String method);

    public abstract UrlConnectionRequest openConnection(String method, String url) throws IOException;
}
