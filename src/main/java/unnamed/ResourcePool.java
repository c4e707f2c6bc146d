/*
 * Pools HTTP client connections per route through HttpCore's AbstractConnPool, wrapping each one
 * in a PooledResource that carries a numeric id, this pool's logger, and its timeout and unit. The
 * pool calls createEntry for each new connection and validate to reject stale ones.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ManagedHttpClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.pool.AbstractConnPool;
import org.apache.http.pool.ConnFactory;

public class ResourcePool extends AbstractConnPool<HttpRoute, ManagedHttpClientConnection, PooledResource> {

    /**
     * Static, so ids are unique across all pool instances; getAndIncrement keeps them unique
     * across threads, starting at 0.
     */
    public final static AtomicLong idCounter = new AtomicLong();
    public Log logger = LogFactory.getLog(ResourcePool.class);

    public final long timeout;
    public final TimeUnit timeUnit;

    public ResourcePool(ConnFactory<HttpRoute, ManagedHttpClientConnection> factory, int minIdle, int maxIdle, long timeout, TimeUnit timeUnit) {
        super(factory, minIdle, maxIdle);
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public PooledResource createEntry(HttpRoute key, ManagedHttpClientConnection config) {
        String resourceId = Long.toString(idCounter.getAndIncrement());
        return new PooledResource(logger, resourceId, key, config, timeout, timeUnit);
    }

    @Override
    public boolean validate(PooledResource resource) {
        return !resource.getValue().isStale();
    }

}
