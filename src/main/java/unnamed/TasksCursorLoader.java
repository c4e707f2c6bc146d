package unnamed;

import android.content.Context;

/**
 * The task folders of every account, in name order (see FolderCursorLoader).
 */
public class TasksCursorLoader extends FolderCursorLoader {

    public TasksCursorLoader(Context context) {
        this(context, false);
    }

    public TasksCursorLoader(Context context, boolean primaryFirst) {
        super(context, TasksContract.TasksFolders.CONTENT_URI, primaryFirst);
    }
}
