/*
 * Thread-safe lazy value. getValue runs the initializer at most once under a lock and caches the
 * result in a volatile field that starts at the UNINITIALIZED_VALUE sentinel; once set, reads skip
 * the lock. The lock object defaults to the instance itself. On serialization, writeReplace
 * substitutes an already-initialized lazy, which forces initialization first.
 */
package unnamed;

import kotlin.InitializedLazyImpl;
import kotlin.UNINITIALIZED_VALUE;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SafeLazy<T> implements ValueHolder<T>, Serializable {
    public volatile Object _value;
    public Function0<? extends T> initializer;
    public final Object lock;

    /**
     * Java serialization calls this hook, so only the computed value is written and the
     * initializer is not.
     */
    private final Object writeReplace() {
        return new InitializedLazyImpl<>(getValue());
    }

    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public SafeLazy(Function0<? extends T> initializer, Object lock) {
        Intrinsics.checkNotNull(initializer, "initializer");
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    @Override
    public T getValue() {
        Object value = this._value;
        if (value != UNINITIALIZED_VALUE.INSTANCE) {
            return (T) value;
        }
        synchronized (this.lock) {
            // Checked again inside the lock, because another thread may have initialized the value
            // between the unlocked read and taking the lock.
            if (this._value == UNINITIALIZED_VALUE.INSTANCE) {
                Function0<? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                this._value = initializer.invoke();
                // Dropping the initializer after use releases whatever it captured, and the
                // non-sentinel value keeps it from being needed again.
                this.initializer = null;
            }
            value = this._value;
        }
        return (T) value;
    }

    @Override
    public String toString() {
        // Checks isInitialized first, so printing never triggers initialization.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    // Bit 2 of mask means the lock argument was omitted
    public SafeLazy(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // With mask 2, the passed lock is ignored and the instance locks on itself.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
