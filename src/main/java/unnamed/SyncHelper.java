package unnamed;

import android.content.ContentValues;
import android.content.Context;

/**
 * Changes tasks from the task list through the tasks provider, which logs them for the next sync.
 */
public class SyncHelper {
    public static SyncHelper instance;
    public Context context;

    public SyncHelper(Context context) {
        this.context = context;
    }

    /**
     * The application context of the first call is kept.
     */
    public static synchronized SyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SyncHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A completed task gets the completion time; an open one loses it.
     */
    public void updateTaskCompletion(long taskId, boolean complete) {
        ContentValues values = new ContentValues();
        values.put("isComplete", complete ? 1 : 0);
        if (complete) {
            values.put("completedDate", System.currentTimeMillis());
        } else {
            values.putNull("completedDate");
        }
        context.getContentResolver().update(TasksContract.Tasks.CONTENT_URI, values, "_id=?",
                new String[] {Long.toString(taskId)});
    }

    public void deleteTask(long taskId) {
        context.getContentResolver().delete(TasksContract.Tasks.CONTENT_URI, "_id=?",
                new String[] {Long.toString(taskId)});
    }
}
