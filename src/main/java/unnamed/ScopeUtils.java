/*
 * Lets Java callers turn a coroutine context into a scope and run a suspending block inside a new
 * coroutine scope.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.Job;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScopeUtils {
    /**
     * Adds a default cancellation element only when the context has nothing under Job.Key;
     * otherwise the context is used unchanged.
     */
    public static final CoroutineScope asScope(CoroutineContext context) {
        return new CoroutineScopeImpl(context.get(Job.Key) == null ? context.plus(CancellationDelegates.newJobDefault(null, 1, null)) : context);
    }

    public static final <R> Object runScoped(Function2<? super CoroutineScope, ? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> completion) {
        Object result = CoroutineScopeKt.coroutineScope(block, completion);
        // coroutineScope returns the suspension marker when the block suspends. The debug probe is
        // told about the suspension, and the marker is passed back so the caller suspends as well.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(completion);
        }
        // When the block does not suspend, this is the block's finished value.
        return result;
    }
}
