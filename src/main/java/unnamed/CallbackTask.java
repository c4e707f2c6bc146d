/*
 * Runs a subclass's execute() as a Runnable and sends any Exception it throws to an optional
 * TaskCompletionSource. With the no-arg constructor the callback stays null, so errors raised
 * during run() are silently dropped.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class CallbackTask implements Runnable {
    public final TaskCompletionSource callback;

    public CallbackTask() {
        this.callback = null;
    }

    public CallbackTask(TaskCompletionSource taskCallback) {
        this.callback = taskCallback;
    }

    public final TaskCompletionSource getCallback() {
        return this.callback;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public final void reportError(Exception error) {
        TaskCompletionSource callback = this.callback;
        if (callback != null) {
            callback.setException(error);
        }
    }

    public abstract void execute();
}
