/*
 * Dispatcher that never asks to dispatch, so resumed coroutines go on running in whatever thread
 * resumes them.
 */
package unnamed;

import kotlinx.coroutines.YieldContext;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class UnconfinedDispatcher extends CoroutineDispatcher {
    public static final UnconfinedDispatcher INSTANCE = new UnconfinedDispatcher();

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // A dispatch is accepted only when the context carries a YieldContext; otherwise it
        // throws.
        YieldContext yieldContext = context.get(YieldContext.Key);
        if (yieldContext == null) {
            throw new UnsupportedOperationException("Dispatchers.Unconfined.dispatch function can only be used by the yield function. If you wrap Unconfined dispatcher in your code, make sure you properly delegate isDispatchNeeded and dispatch calls.");
        }
        // The block is not run here; setting the flag only tells the yield call that it ran under
        // this dispatcher.
        yieldContext.dispatcherWasUnconfined = true;
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return false;
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        // Always throws, so this dispatcher cannot be limited to a set degree of parallelism.
        throw new UnsupportedOperationException("limitedParallelism is not supported for Dispatchers.Unconfined");
    }

    @Override
    public String toString() {
        return "Dispatchers.Unconfined";
    }
}
