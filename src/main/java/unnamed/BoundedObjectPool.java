package unnamed;

/**
 * A LIFO stack over a fixed array. Slots at index size and above are always null after acquire, so
 * the pool holds no references to handed-out objects.
 */
public class BoundedObjectPool<T> implements ObjectPool<T> {
    public final Object[] elements;
    public int size;
    
    public BoundedObjectPool(final int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.elements = new Object[maxSize];
        this.size = 0;
    }

    @Override
    public T acquire() {
        // Returns the most recently released instance, or null when empty, so callers must handle
        // null.
        if (this.size > 0) {
            final int lastIndex = --this.size;
            final T element = (T)this.elements[lastIndex];
            this.elements[lastIndex] = null;
            return element;
        }
        
        return null;  // Pool is empty
    }
    
    @Override
    public boolean release(final T instance) {

        // Return false if we failed to release the instance (pool is full)
        if (this.size == this.elements.length) {
            return false;
        }
        
        // Neither null nor duplicates are rejected, so releasing the same object twice stores it
        // twice and it can later be handed out to two callers.
        this.elements[this.size++] = instance;
        return true;  // We do not invoke any cleanup callback when releasing.
    }

    /**
     * Prefill the pool up to its max capacity.
     * Calling this method with an array larger than the pool's max capacity will
     * simply result in the pool being filled up.
     *
     * @param instances array of objects to fill the pool with
     * @param count the capacity to prefill the pool with
     */
    @Override
    public void fill(T[] instances, int count) {
        // Count is clamped to the array length, and whatever does not fit is silently dropped. For
        // example, with capacity 4, size 1 and count 5, only three instances are stored.
        int cap = count > instances.length ? instances.length : count;
        for (int i = 0; i < cap; i++) {
            final T instance = instances[i];
            if (size < this.elements.length) {
                this.elements[this.size++] = instance;
            }
        }
    }

}
