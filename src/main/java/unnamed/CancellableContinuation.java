package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * A continuation that can also be cancelled; cancellation handlers receive the Throwable.
 */
public interface CancellableContinuation<T> extends Continuation<T> {
    boolean isActive();

    boolean isCompleted();

    void completeResume(Object obj);

    void invokeOnCancellation(ValueTransform<? super Throwable, Unit> valueTransform);

    void resumeValue(T ts, ValueTransform<? super Throwable, Unit> valueTransform);

    Object tryCancel(Throwable th);

    Object tryResumeValue(T ts, Object obj, ValueTransform<? super Throwable, Unit> valueTransform);
}
