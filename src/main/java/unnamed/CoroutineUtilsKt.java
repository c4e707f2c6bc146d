/*
 * Helpers that start coroutines and forward start-up failures to a completion continuation. The
 * two starters intercept the coroutine and resume it with Unit. Any Throwable thrown while
 * starting goes to resumeWithException, which resumes the completion with that failure and then
 * rethrows it, so callers still see the exception. sneakyThrow lets that rethrow pass checked
 * exceptions without declaring them.
 */
package unnamed;

import kotlin.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class CoroutineUtilsKt {
    /**
     * Always ends by throwing: the completion is resumed with a failed Result first, then the same
     * Throwable is rethrown unchecked.
     */
    public static final void resumeWithException(Continuation<?> continuation, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(ResultKt.createFailure(exception));
            // If resumeWith itself throws, that exception is rethrown instead of the given one.
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void startCoroutineCatching(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation startCoroutine = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            // The trailing 2 and nulls are the default-argument mask and placeholders for
            // resumeCancellableWith's Kotlin defaults.
            DispatchedKt.resumeCancellableWithDefault(startCoroutine, Unit.INSTANCE, null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutine, R receiver, Continuation<? super T> completion, ValueTransform<? super Throwable, Unit> onCancellation) {
        try {
            // Builds the coroutine from the block, receiver and completion, then intercepts it so
            // resumption goes through its dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutine, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineCancellable$default(Function2 suspendBlock, Object receiver, Continuation continuation, ValueTransform valueTransform, int mask, Object unused) {
        // Bit 4 of the Kotlin default-argument mask means the caller omitted onCancellation, so
        // null is passed.
        if ((mask & 4) != 0) {
            valueTransform = null;
        }
        startCoroutineCancellable(suspendBlock, receiver, continuation, valueTransform);
    }

    /**
     * The cast to T is erased at runtime, so any Throwable escapes unchecked; the return type lets
     * callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
