package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ResourcePool extends AbstractPool<ResourceKey, ResourceConfig, PooledResource> {

    /**
     * Static, so ids stay unique across every pool in the process.
     */
    public final static AtomicLong idCounter = new AtomicLong();
    public DebugLog logger = new DebugLog(ResourcePool.class);

    public final long timeout;
    public final TimeUnit timeUnit;

    public ResourcePool(ResourceFactory<ResourceKey, ResourceConfig> factory, int minIdle, int maxIdle, long timeout, TimeUnit timeUnit) {
        super(factory, minIdle, maxIdle);
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    @Override
    public PooledResource create(ResourceKey key, ResourceConfig config) {
        String resourceId = Long.toString(idCounter.getAndIncrement());
        // Every resource gets this pool's timeout and unit.
        return new PooledResource(logger, resourceId, key, config, timeout, timeUnit);
    }

    @Override
    public boolean isUsable(PooledResource resource) {
        // A resource whose value reports stale is not reused.
        return !resource.getValue().isStale();
    }

}
