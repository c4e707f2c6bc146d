/*
 * Maps an HttpHost to an integer and may throw UnsupportedSchemeException.
 */
package unnamed;

import org.apache.http.HttpHost;
import org.apache.http.conn.UnsupportedSchemeException;

public interface Checker {
    int evaluate(HttpHost host) throws UnsupportedSchemeException;
}
