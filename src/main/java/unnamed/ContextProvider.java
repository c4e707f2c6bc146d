package unnamed;

public final class ContextProvider implements Scope2 {

    public static final ContextProvider INSTANCE = new ContextProvider();

    /**
     * Returns the same empty context on every call.
     */
    @Override
    public CompletableSink getContext() {
        return EmptyCoroutineContext2.INSTANCE;
    }
}
