package unnamed;

public final class ScopeUtils {
    /**
     * Adds a default cancellation element only when the context has nothing under Deferred.KEY;
     * otherwise the context is used unchanged.
     */
    public static final Scope2 asScope(CompletableSink context) {
        return new CoroutineScopeImpl(context.get(Deferred.KEY) == null ? context.plus(CancellationDelegates.createFutureDefault(null, 1, null)) : context);
    }

    public static final <R> Object runScoped(Function2<? super Scope2, ? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> completion) {
        ResumableContinuation sCoroutine = new ResumableContinuation<>(completion.getContext(), completion);
        Object result = UndispatchedStarter.startOrReturn(sCoroutine, sCoroutine, block);
        // If the block suspends, the probe is told before the suspended marker is returned.
        if (result == CoroutineSingletons.suspended()) {
            SuspensionProbes.probeSuspended(completion);
        }
        return result;
    }
}
