package unnamed;

import kotlin.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class CoroutineUtilsKt {
    /**
     * Resumes the continuation with the failure, then rethrows. The caller therefore always ends
     * with an exception, checked or not.
     */
    public static final void resumeWithException(Continuation<?> continuation, Throwable th) {
        try {
            Result.Companion companion = Result.Companion;
            continuation.resumeWith(ResultKt.createFailure(th));
            // If resumeWith itself throws, that exception is rethrown instead of th.
            throw th;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A failure while starting is delivered to completion and then rethrown to the caller.
     */
    public static final void startCoroutineCatching(Continuation<? super Unit> continuation, Continuation<?> completion) {
        try {
            Continuation startCoroutine = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedKt.resumeCancellableWithDefault(startCoroutine, Unit.INSTANCE, null, 2, null);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutine, R r, Continuation<? super T> completion, ValueTransform<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutine, r, completion));
            Result.Companion companion = Result.Companion;
            DispatchedKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineCancellable$default(Function2 suspendBlock, Object obj, Continuation continuation, ValueTransform valueTransform, int i, Object unused) {
        // Bit 4 of the mask marks onCancellation as not passed, so it defaults to null.
        if ((i & 4) != 0) {
            valueTransform = null;
        }
        startCoroutineCancellable(suspendBlock, obj, continuation, valueTransform);
    }

    /**
     * The cast is erased at runtime, so the original Throwable is thrown unchanged. The return
     * type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
