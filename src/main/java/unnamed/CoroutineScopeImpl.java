package unnamed;

/**
 * Holds one fixed context for its whole life. toString prints it as
 * CoroutineScope(coroutineContext=...).
 */
public final class CoroutineScopeImpl implements Scope2 {
 public final CompletableSink coroutineContext;
    public CoroutineScopeImpl(final CompletableSink coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override
    public CompletableSink getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public String toString() {
        return "CoroutineScope(coroutineContext=" + this.getCoroutineContext() + ')';
    }
}
