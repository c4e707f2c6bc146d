/*
 * Coroutine that runs in a given context as a scoped coroutine and hands its final result back to
 * a waiting continuation. On completion it resumes the delegate through the delegate's
 * interceptor, using cancellable resumption. On a direct resume it calls resumeWith on the
 * delegate at once. In both cases recoverResult first turns the raw state into a Result.
 * getCallerFrame exposes the delegate only when it is a CallerFrame, and returns null otherwise.
 */
package unnamed;

import kotlinx.coroutines.CompletionStateKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.AbstractCoroutine;

public class ResumableContinuation<T> extends AbstractCoroutine<T> implements CallerFrame {
  public final Continuation<T> delegate;

  public ResumableContinuation(CoroutineContext activeNode, Continuation<? super T> delegate) {
    super(activeNode, true, true);
    this.delegate = (Continuation<T>) delegate;
  }

  @Override
  public final boolean isScopedCoroutine() {
    return true;
  }

  @Override
  public final CallerFrame getCallerFrame() {
    Continuation<T> delegate = this.delegate;
    return (CallerFrame) (delegate instanceof CallerFrame ? delegate : null);
  }

  @Override
  public void afterCompletion(Object value) {
    Continuation<T> delegate = this.delegate;
    DispatchedKt.resumeCancellableWithDefault(IntrinsicsKt.intercepted(delegate), CompletionStateKt.recoverResult(value, delegate), null, 2, null);
  }

  @Override
  public void afterResume(Object value) {
    Continuation<T> delegate = this.delegate;
    delegate.resumeWith(CompletionStateKt.recoverResult(value, delegate));
  }
}
