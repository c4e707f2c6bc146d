package unnamed;

/**
 * Groups three object pools, each created with 256, and a 32-slot array.
 */
public class ObjectCaches {

    public ObjectPool2<CachedObject> primaryCache = new BoundedObjectPool<CachedObject>(
            256);
    public ObjectPool2<CachedObject> secondaryCache = new BoundedObjectPool<CachedObject>(
            256);
    public ObjectPool2<RecycledItem> typeCache  = new BoundedObjectPool<RecycledItem>(256);
    public RecycledItem[] buffers = new RecycledItem[32];


}
