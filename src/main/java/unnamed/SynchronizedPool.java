/*
 * Pool whose acquire and release each run under one shared lock object. This lets threads use the
 * same pool together.
 */
package unnamed;

import androidx.core.util.Pools;

import kotlin.jvm.internal.Intrinsics;

public class SynchronizedPool<T> extends Pools.SimplePool<T> {
    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(T element) {
        // A null element fails here, before the lock is taken.
        Intrinsics.checkNotNull(element, "instance");
        synchronized (lock) {
            return super.release(element);
        }
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
