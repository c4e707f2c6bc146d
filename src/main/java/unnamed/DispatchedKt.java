/*
 * Resumes a continuation with a result. A DispatchedContinuation whose dispatcher needs dispatch
 * gets its state stored and is handed to that dispatcher. Otherwise the thread's event loop either
 * queues it as unconfined work or runs it in place. An in-place run first checks the context's
 * Job, then drains the queued unconfined events. Any other continuation is resumed directly.
 */
package unnamed;

import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Symbol;

import java.util.concurrent.CancellationException;

public final class DispatchedKt {
    public static final Symbol undefinedToken = new Symbol("UNDEFINED");
    public static final Symbol reusableClaimedToken = new Symbol("REUSABLE_CLAIMED");

    public static final Symbol getUndefinedToken() {
        return undefinedToken;
    }

    public static final <T> void resumeCancellableWith(Continuation<? super T> continuation, Object result,
            ValueTransform<? super Throwable, Unit> onCancellation) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            Object state = CompletionStateKt.toState(result);
            // The state and resume mode are set before dispatching so the dispatched task can read
            // them when it runs.
            if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
                dispatched._state = state;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
            } else {
                EventLoop eventLoop = EventLoopHolder.INSTANCE_0.getOrCreateEventLoop();
                // An unconfined loop already active on this thread gets the continuation queued
                // instead of resumed recursively, which keeps the stack from growing with nested
                // resumes.
                if (eventLoop.isUnconfinedLoopActive()) {
                    dispatched._state = state;
                    dispatched.resumeMode = 1;
                    eventLoop.dispatchUnconfined(dispatched);
                } else {
                    // Marks the loop as in use for unconfined work; the matching decrement in the
                    // finally block runs even if resuming or draining throws.
                    eventLoop.incrementUseCount(true);
                    try {
                        Job job = dispatched.getContext().get(Job.Key);
                        // A missing Job counts as active. An inactive one turns the resume into a
                        // failure with the job's cancellation exception, after the pending state
                        // is handed to cancelCompletedResult.
                        if (job != null && !job.isActive()) {
                            CancellationException cause = job.getCancellationException();
                            dispatched.cancelCompletedResult$kotlinx_coroutines_core(state, cause);
                            dispatched.resumeWith(ResultKt.createFailure(cause));
                        } else {
                            Continuation delegate = dispatched.continuation;
                            Object countOrElement = dispatched.countOrElement;
                            CoroutineContext context = delegate.getContext();
                            // Installs the continuation's thread-context elements for this call
                            // and keeps the previous values so they can be put back afterwards.
                            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
                            UndispatchedCoroutine undispatchedCompletion = oldValue != ThreadContextKt.NO_THREAD_ELEMENTS
                                    ? CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue)
                                    : null;
                            try {
                                dispatched.continuation.resumeWith(result);
                            } finally {
                                // The previous context is restored unless an undispatched
                                // completion exists and reports it still owns the context.
                                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                    ThreadContextKt.restoreThreadContext(context, oldValue);
                                }
                            }
                        }

                        // Run queued unconfined tasks until the queue is empty
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (Throwable e) {
                        dispatched.handleFatalException$kotlinx_coroutines_core(e);
                    } finally {
                        eventLoop.decrementUseCount(true);
                    }
                }
            }
        } else {
            continuation.resumeWith(result);
        }
    }

    public static void resumeCancellableWithDefault(Continuation continuation, Object result,
            ValueTransform onCancellation, int mask, Object marker) {
        // Bit 2 of mask replaces onCancellation with null: mask 3 passes null, while mask 1 keeps
        // the given value.
        if ((mask & 2) != 0) {
            onCancellation = null;
        }

        resumeCancellableWith(continuation, result, onCancellation);
    }
}
