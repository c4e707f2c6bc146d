package unnamed;

import java.util.ArrayDeque;

/**
 * Reuses StringBuilders across logging calls on any thread. At most maxSize recycled builders are
 * kept; an empty pool hands out a new builder.
 */
public class StringBuilderPool {
    public final int maxSize;
    public final ArrayDeque<StringBuilder> pool = new ArrayDeque<>();

    public StringBuilderPool(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized StringBuilder obtain() {
        StringBuilder builder = pool.poll();
        return builder != null ? builder : new StringBuilder();
    }

    /**
     * The builder is emptied here, so the caller must not use it afterwards.
     */
    public synchronized void recycle(StringBuilder builder) {
        if (pool.size() < maxSize) {
            builder.setLength(0);
            pool.push(builder);
        }
    }
}
