package unnamed;

import java.util.concurrent.CancellationException;

public final class DispatchedKt {
    public static final LockOwner undefinedToken = new LockOwner("UNDEFINED");
    public static final LockOwner reusableClaimedToken = new LockOwner("REUSABLE_CLAIMED");

    public static final LockOwner getUndefinedToken() {
        return undefinedToken;
    }

    /**
     * Resumes the continuation. If the dispatcher needs a dispatch, it dispatches; otherwise it
     * runs in place on this thread's event loop. Continuations of any other type are resumed
     * directly with the result.
     */
    public static final <T> void resumeCancellableWith(Continuation<? super T> continuation, Object result,
            ValueTransform<? super Throwable, Unit> onCancellation) {
        if (continuation instanceof CancellableContinuation) {
            CancellableContinuation dispatched = (CancellableContinuation) continuation;
            Object state = CompletionState.create(result, onCancellation);
            // The state and mode are stored before dispatch, so they are set by the time the
            // dispatched continuation runs.
            if (dispatched.dispatcher.isDispatchNeeded(dispatched.getContext())) {
                dispatched.result = state;
                dispatched.resumeMode = 1;
                dispatched.dispatcher.dispatch(dispatched.getContext(), dispatched);
            } else {
                ThreadLockHandle eventLoop = EventLoopHolder.INSTANCE.getOrCreateEventLoop();
                // If an unconfined loop is already active on this thread, the work is queued on it
                // instead of running nested here.
                if (eventLoop.isUnconfinedLoopActive()) {
                    dispatched.result = state;
                    dispatched.resumeMode = 1;
                    eventLoop.dispatchUnconfined(dispatched);
                } else {
                    // Marks the loop active so that resumes made during this call are queued. The
                    // finally block always exits the loop, even on a throw.
                    eventLoop.enterUnconfinedLoop(true);
                    try {
                        Deferred job = dispatched.getContext().get(Deferred.KEY);
                        // If the context's job is no longer active, the continuation resumes with
                        // that job's cancellation exception instead of the result.
                        if (job != null && !job.isActive()) {
                            CancellationException cause = job.getCancellationException();
                            dispatched.cancelCompleted(state, cause);
                            dispatched.resumeWith(KotlinResult.failure(ResultFailures.createFailure(cause)));
                        } else {
                            Continuation delegate = dispatched.delegate;
                            Object countOrElement = dispatched.countOrElement;
                            CoroutineContext context = delegate.getContext();
                            // The thread context is switched for the resume. It is restored
                            // afterwards unless an undispatched completion reports it is no longer
                            // undispatched.
                            Object oldValue = ThreadContext.updateThreadContext(context, countOrElement);
                            UndispatchedCoroutine undispatchedCompletion = oldValue != ThreadContext.NO_THREAD_ELEMENTS
                                    ? CoroutineContextSupport.startUndispatched(delegate, context, oldValue)
                                    : null;
                            try {
                                dispatched.delegate.resumeWith(result);
                            } finally {
                                if (undispatchedCompletion == null || undispatchedCompletion.isUndispatched()) {
                                    ThreadContext.restoreThreadContext(context, oldValue);
                                }
                            }
                        }

                        // Run queued unconfined tasks until the queue is empty
                        while (eventLoop.processUnconfinedQueue()) {
                        }
                    } catch (Throwable e) {
                        // Throwables from the resume or from the queued tasks go to
                        // handleException.
                        dispatched.handleException(e, null);
                    } finally {
                        eventLoop.exitUnconfinedLoop(true);
                    }
                }
            }
        } else {
            continuation.resumeWith(result);
        }
    }

    public static void resumeCancellableWithDefault(Continuation continuation, Object result,
            ValueTransform onCancellation, int mask, Object marker) {
        // Bit 2 drops onCancellation. For example, mask 2 or 3 passes null, while mask 1 keeps the
        // given handler.
        if ((mask & 2) != 0) {
            onCancellation = null;
        }

        resumeCancellableWith(continuation, result, onCancellation);
    }
}
