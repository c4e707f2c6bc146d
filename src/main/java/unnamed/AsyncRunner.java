package unnamed;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Utility functions for submitting tasks to the task runner. */
public final class AsyncRunner {

  /**
   * A task runner that executes {@link AsyncTask} tasks on a provided {@link Executor}.
   */
  public static class ExecutorTaskRunner implements TaskExecutor {
    public final Executor executor;

    /**
     * Constructs an {@link ExecutorTaskRunner}.
     *
     * @param executor the {@link Executor} to execute the tasks on.
     */
    public ExecutorTaskRunner(Executor executor) {
      this.executor = executor;
    }

    @Override
    public <T> AsyncTask<T, ?, ?> executeTask(
        Object taskKey, AsyncTask<T, ?, ?> task, T... params) {
      // Throws before submission, so a call off the main thread never starts the task.
      checkUiThread();

      // An AsyncTask instance can be executed only once; a second call throws.
      return task.executeOnExecutor(executor, params);
    }
  }

  /**
   * Create the default task runner, which uses {@link AsyncTask#THREAD_POOL_EXECUTOR}.
   *
   * @return An instance of the default task runner.
   */
  public static TaskExecutor createDefaultRunner() {
    // Each call returns a new runner, but all of them share the same THREAD_POOL_EXECUTOR.
    synchronized (AsyncRunner.class) {
      return new ExecutorTaskRunner(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Check that the current thread is the UI/main thread.
   *
   * @throws RuntimeException if called from any other thread
   */
  public static void checkUiThread() {
    // Compares thread identity with the main looper's thread.
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      throw new RuntimeException(
          "submit method must be called from ui thread, was: " + Thread.currentThread());
    }
  }
}
