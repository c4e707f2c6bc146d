package unnamed;

public abstract class CallbackTask implements Runnable {
    public final Deferred2 callback;

    public CallbackTask() {
        this.callback = null;
    }

    public CallbackTask(Deferred2 taskCallback) {
        this.callback = taskCallback;
    }

    public final Deferred2 getCallback() {
        return this.callback;
    }

    @Override
    public final void run() {
        // Only Exception is caught; Errors still propagate out of run.
        try {
            execute();
        } catch (Exception e) {
            reportError(e);
        }
    }

    public final void reportError(Exception error) {
        Deferred2 callback = this.callback;
        // Without a callback, the error is dropped.
        if (callback != null) {
            callback.setException(error);
        }
    }

    public abstract void execute();
}
