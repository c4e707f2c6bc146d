/*
 * Runnable future over plain objects that adds an abstract size. Subclasses decide cancellation
 * and completion, but they cannot get a result.
 */
package unnamed;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

public abstract class FutureTask implements RunnableFuture<Object> {
    public abstract int size();

    @Override
    public abstract boolean cancel(boolean mayInterruptIfRunning);

    @Override
    public abstract boolean isDone();

    /**
     * Both get overloads are final and always throw, so no subclass can return a value through
     * them.
     */
    @Override
    public final Object get() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) {
        throw new UnsupportedOperationException();
    }
}
