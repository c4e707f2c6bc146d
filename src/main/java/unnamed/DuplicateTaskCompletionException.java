/*
 * Builds the exception for a Task that is completed a second time, with a message that describes
 * the first outcome. A failure is checked before success, so a task with an exception reads
 * "Complete with: failure" and passes that exception as the cause. A successful task with result 5
 * reads "Complete with: result 5". An incomplete task gets a plain IllegalStateException, which is
 * returned, not thrown.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public final class DuplicateTaskCompletionException extends IllegalStateException {

    public DuplicateTaskCompletionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static IllegalStateException fromCompletedTask(Task<?> task) {
        if (task.isComplete()) {
            String string;
            Exception exception = task.getException();
            if (exception != null) {
                string = "failure";
            } else if (task.isSuccessful()) {
                String result = String.valueOf(task.getResult());
                string = "result ".concat(result);
            } else {
                string = task.isCanceled() ? "cancellation" : "unknown issue";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Complete with: ");
            sb.append(string);
            String object = sb.toString();
            return new DuplicateTaskCompletionException(object, exception);
        }
        IllegalStateException notCompleted = new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
        return notCompleted;
    }
}
