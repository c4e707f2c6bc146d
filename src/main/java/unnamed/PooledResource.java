/*
 * A pool entry whose value is a managed HTTP connection: it counts as closed once that connection
 * is no longer open.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.PoolEntry;

/**
 * A pooled connection to one route.
 */
public class PooledResource extends PoolEntry<HttpRoute, ManagedHttpClientConnection> {

    public final Log log;

    public PooledResource(final Log log, final String id, final HttpRoute route,
            final ManagedHttpClientConnection conn, final long timeToLive, final TimeUnit tunit) {
        super(id, route, conn, timeToLive, tunit);
        this.log = log;
    }

    public ManagedHttpClientConnection getValue() {
        return getConnection();
    }

    @Override
    public boolean isClosed() {
        // A connection closed by either side makes the entry report closed.
        return !getConnection().isOpen();
    }

    @Override
    public void close() {
        // An `IOException` on close is only logged at debug level and is not rethrown, so `close`
        // never throws it.
        try {
            getConnection().close();
        } catch (final IOException ex) {
            this.log.debug("I/O exception closing connection", ex);
        }
    }
}
