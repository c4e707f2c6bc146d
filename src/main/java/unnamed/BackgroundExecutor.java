package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An AsyncTask that can belong to a Tracker, so that its owner cancels all of its outstanding
 * tasks at once (on stop or destroy). doInBackground runs on a background thread; onSuccess gets
 * the result on the main thread, unless the task was cancelled.
 */
public abstract class BackgroundExecutor<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The tasks of one owner.
     */
    public static class Tracker {
        public final ArrayList<BackgroundExecutor<?, ?, ?>> tasks = new ArrayList<>();

        public synchronized void add(BackgroundExecutor<?, ?, ?> task) {
            // Finished tasks are dropped here, so the list holds only tasks that may still run.
            for (Iterator<BackgroundExecutor<?, ?, ?>> it = tasks.iterator(); it.hasNext(); ) {
                if (it.next().getStatus() == Status.FINISHED) {
                    it.remove();
                }
            }
            tasks.add(task);
        }

        /**
         * Cancels every tracked task, interrupting the ones that run; their onSuccess is not called.
         */
        public synchronized void cancelAll() {
            for (BackgroundExecutor<?, ?, ?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    /**
     * Null when the task belongs to no owner.
     */
    public final Tracker tracker;

    public BackgroundExecutor(Tracker tracker) {
        this.tracker = tracker;
        if (tracker != null) {
            tracker.add(this);
        }
    }

    /**
     * Runs the runnable on the thread pool, beside other work.
     */
    public static BackgroundExecutor<Void, Void, Void> runAsyncParallel(final Runnable runnable) {
        return new BackgroundExecutor<Void, Void, Void>(null) {
            @Override
            public Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.executeParallel();
    }

    @SafeVarargs
    public final BackgroundExecutor<Params, Progress, Result> executeParallel(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return this;
    }

    /**
     * Runs after the tasks queued before it on the serial executor.
     */
    @SafeVarargs
    public final BackgroundExecutor<Params, Progress, Result> executeSerial(Params... params) {
        executeOnExecutor(SERIAL_EXECUTOR, params);
        return this;
    }

    @Override
    public void onPostExecute(Result result) {
        onSuccess(result);
    }

    /**
     * Called on the main thread with the result of doInBackground.
     */
    public void onSuccess(Result result) {
    }
}
