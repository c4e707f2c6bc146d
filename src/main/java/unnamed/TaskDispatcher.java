package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.concurrent.Executor;

/**
 * Dispatches failed promises to the callback through
 * {@link OnCompleteListener#onComplete(Task)}.
 *
 *
 */
public final class TaskDispatcher implements OnCompleteListener {
    /**
     * The executor used to dispatch callbacks.
     */
    public final Executor executor;

    /**
     * A lock to guard access to the callback.
     */
    public final Object lock = new Object();

    /**
     * The callback to invoke.
     */
    public OnFailureListener callback;

    /**
     * Creates a new instance of the dispatcher.
     *
     * @param executor the executor used to dispatch callbacks.
     * @param fallback the callback to invoke.
     */
    public TaskDispatcher(
        final Executor executor,
        final OnFailureListener fallback
    ) {
        this.executor = executor;
        callback = fallback;
    }

    public static Object getLock(TaskDispatcher taskDispatcher) {
        return taskDispatcher.lock;
    }

    public static OnFailureListener getCallback(TaskDispatcher taskDispatcher){
        return taskDispatcher.callback;
    }

    @Override
    public final void onComplete(final Task promise) {
        // Only promises that neither succeeded nor were canceled are dispatched.
        if (promise.isSuccessful()) {
            return;
        }

        if (promise.isCanceled()) {
            return;
        }

        // A null callback stops dispatch. Only this check runs under the lock.
        synchronized (lock) {
            if (callback == null) {
                return;
            }
        }

        // The callback runs later on the executor, not on the thread that completed the promise.
        executor.execute(new FailureNotifier(this, promise));
    }
}
