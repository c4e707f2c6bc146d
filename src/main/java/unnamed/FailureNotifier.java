/*
 * A Runnable that reports a failed Task's exception to the TaskDispatcher's callback. It holds the
 * dispatcher's lock across both the null check and the call.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.internal.Preconditions;

public final class FailureNotifier implements Runnable {
    public final TaskDispatcher owner;
    public final Task result;

    public FailureNotifier(TaskDispatcher taskDispatcher, Task promise) {
        this.owner = taskDispatcher;
        this.result = promise;
    }

    @Override
    public final void run() {
        synchronized (TaskDispatcher.getLock(this.owner)) {
            if (TaskDispatcher.getCallback(this.owner) != null) {
                // checkNotNull throws if the task carries no exception, so this runs meaningfully
                // only for failed tasks.
                TaskDispatcher.getCallback(this.owner).onFailure(Preconditions.checkNotNull(this.result.getException()));
            }
        }
    }
}
