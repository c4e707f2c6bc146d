/*
 * Builds coroutines by hand in the style of the library's async and launch builders. Each builder
 * merges the scope's context with the given one, picks a lazy or an eagerly active coroutine
 * object by start mode, and starts it with the block. The $default variants fill in an empty
 * context and the default start mode from a bit mask, then delegate to the library's own async and
 * launch instead.
 */
package unnamed;

import kotlinx.coroutines.Deferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class CoroutineBuilders {

    public static final <T> Deferred<T> launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        GenericWrapper coroutine;
        // A lazy start gets a coroutine constructed with the block so it can run later; otherwise
        // the block is handed over only in the start call below.
        if (start.isLazy()) {
            coroutine = new LazyDeferredCoroutine<>(newContext, block);
        } else {
            coroutine = new GenericWrapper<>(newContext, true);
        }
        // The coroutine is passed as the receiver, so the block runs with it as its
        // CoroutineScope.
        coroutine.start(start, coroutine, block);
        return coroutine;
    }

    // Bit 0 of the mask selects the default context, bit 1 the default start mode.
    public static Deferred launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object unused) {
        // Example: mask 3 discards both passed values for an empty context and default start,
        // while mask 0 keeps both.
        return BuildersKt.async(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }

    public static final Job launchWithUnit(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        CoroutineContext newContext = CoroutineContextKt.newCoroutineContext(scope, context);
        AbstractCoroutine coroutine;
        // Same lazy-or-eager choice as above, but the returned Job carries no result value.
        if (start.isLazy()) {
            coroutine = new BackgroundJob(newContext, block);
        } else {
            coroutine = new ErrorHandler(newContext, true);
        }
        coroutine.start(start, coroutine, block);
        return coroutine;
    }

    public static Job launchWithUnit$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object unused) {
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }
}
