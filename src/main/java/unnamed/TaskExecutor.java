/*
 * Contract for running an AsyncTask with its parameters under a tag object and returning the task.
 */
package unnamed;

import android.os.AsyncTask;

public interface TaskExecutor
{
    <T> AsyncTask<T, ?, ?> executeTask(Object tag, AsyncTask<T, ?, ?> task, T... params);
}
