/*
 * Wraps a Provider so that its value is created at most once and then cached, using double-checked
 * locking on volatile fields. of avoids wrapping an already wrapped provider. After the first
 * successful get, the delegate is dropped so it can be collected.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    public volatile Provider provider;

    public DoubleCheckProvider(Provider provider) {
        this.provider = provider;
    }

    public static Provider of(Provider provider) {
        // The getClass call makes a null provider fail at once with NullPointerException.
        provider.getClass();
        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }
        return new DoubleCheckProvider(provider);
    }

    @Override
    public final Object get() {
        Object t = this.instance;
        if (t == UNINITIALIZED) {
            synchronized (this) {
                t = this.instance;
                if (t == UNINITIALIZED) {
                    t = this.provider.get();
                    // Read again because provider.get() may have re-entered get on this thread,
                    // since the monitor is reentrant, and stored a value there. A different value
                    // means a circular dependency, and the code throws instead of overwriting it.
                    Object currentInstance = this.instance;
                    if (currentInstance != UNINITIALIZED && currentInstance != t) {
                        StringBuilder throwable = new StringBuilder("Scoped provider was invoked recursively returning different results: ");
                        throwable.append(currentInstance);
                        throwable.append(" & ");
                        throwable.append(t);
                        throwable.append(". This is likely due to a circular dependency.");
                        throw new IllegalStateException(throwable.toString());
                    }
                    this.instance = t;
                    // Clearing the delegate is safe because every later call returns at the first
                    // instance check.
                    this.provider = null;
                }
            }
        }
        return t;
    }
}
