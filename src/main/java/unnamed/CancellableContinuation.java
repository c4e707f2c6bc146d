/*
 * Kotlin continuation that can also report whether it is active or completed, be cancelled, and be
 * resumed with a callback that receives a Throwable. The try methods return token objects, and
 * completeResume takes a token.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CancellableContinuation<T> extends Continuation<T> {
    boolean isActive();

    boolean isCompleted();

    void completeResume(Object token);

    void invokeOnCancellation(ValueTransform<? super Throwable, Unit> valueTransform);

    void resumeValue(T value, ValueTransform<? super Throwable, Unit> valueTransform);

    Object tryCancel(Throwable cause);

    Object tryResumeValue(T value, Object idempotent, ValueTransform<? super Throwable, Unit> valueTransform);
}
