package unnamed;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.ProtocolVersion;
import org.apache.http.params.HttpParams;

/**
 * HTTP messages consist of requests from client to server and responses from server to client.
 * <pre>
 *   +---------------------+
 *   |     start line      |
 *   +---------------------+
 *   | name1:value1        |
 *   ...        Headers
 *   | nameN:valueN        |
 *   +---------------------+
 *   |        empty        |
 *   +---------------------+
 *   :        Content      :
 *   +---------------------+
 * </pre>
 *
 */
public interface HttpMessage {
    void removeHeaders(String name);

    void addHeader(Header header);

    boolean containsHeader(String name);

    /**
     * Returns only the first header with that name; getHeaders returns all of them.
     */
    Header getFirstHeader(String name);

    void addHeader(String name, String value);

    ProtocolVersion getProtocolVersion();

    Header[] getAllHeaders();

    @Deprecated
    HttpParams getParams();

    /**
     * setHeader replaces any headers with that name, while addHeader appends another one.
     */
    void setHeader(String name, String value);

    void setHeaders(Header[] headers);

    HeaderIterator headerIterator(String name);

    HeaderIterator headerIterator();

    Header[] getHeaders(String name);
}
