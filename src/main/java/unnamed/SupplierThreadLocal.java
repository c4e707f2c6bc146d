package unnamed;

import java.util.function.Supplier;

/**
 * A {@link ThreadLocal} whose initial value comes from a {@link Supplier}.
 */
public final class SupplierThreadLocal<T> extends ThreadLocal<T> {

    public final Supplier<T> supplier;

    /**
     * Receives the Supplier used to make a default value
     * @param supplier the source of the initial value
     */
    public SupplierThreadLocal(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public T initialValue() {
        // Runs on a thread's first get without a prior set, so each thread gets its own supplied
        // value.
        return supplier.get();
    }
}
