package unnamed;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext2 implements CompletableSink, Serializable {
    private static final long serialVersionUID = 0;
    public static final EmptyCoroutineContext2 INSTANCE = new EmptyCoroutineContext2();

    /**
     * Deserialization returns the shared INSTANCE, so read copies collapse to the singleton.
     */
    private final Object readResolve() {
        return INSTANCE;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CompletableSink.ActionKind, ? extends R> operation) {
        // With no elements to visit, fold returns the initial value untouched.
        Preconditions2.checkParameter(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CompletableSink.ActionKind> E get(CompletableSink.ActionKey<E> key) {
        Preconditions2.checkParameter(key, "key");
        return null;
    }

    @Override
    public CompletableSink minusKey(CompletableSink.ActionKey<?> key) {
        Preconditions2.checkParameter(key, "key");
        return this;
    }

    /**
     * Adding any context to the empty one yields that context unchanged.
     */
    @Override
    public CompletableSink plus(CompletableSink context) {
        Preconditions2.checkParameter(context, "context");
        return context;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
