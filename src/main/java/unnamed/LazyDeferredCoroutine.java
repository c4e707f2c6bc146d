/*
 * Wraps a coroutine block as a deferred result that is created suspended and runs only when
 * onStart starts it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * A deferred result whose block runs only once something starts it or waits for it.
 */
public final class LazyDeferredCoroutine<T> extends GenericWrapper<T> {
    public final Continuation<kotlin.Unit> continuation;

    public LazyDeferredCoroutine(CoroutineContext parentContext,
            Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block) {
        super(parentContext, false);
        // Created unintercepted, with this as both receiver and completion, so nothing runs until
        // onStart resumes this continuation.
        this.continuation = IntrinsicsKt.createCoroutineUnintercepted(block, this, this);
    }

    @Override
    public void onStart() {
        CoroutineUtilsKt.startCoroutineCatching(this.continuation, this);
    }
}
