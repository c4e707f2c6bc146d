/*
 * Shows one task read from the tasks provider. The task id comes from the fragment arguments, and
 * a cursor loader started once the views exist queries that task's row. Each load fills the text
 * views held in the fields. The menu either opens the edit screen for the same id, or marks the
 * task complete on a background thread and tells the host activity.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zalrenex.maas360.tasks.activity.EditTaskActivity;
import com.zalrenex.maas360.tasks.activity.TaskListFragment;

import java.util.Collections;

/**
 * Shows one task: subject, dates, importance, completion and description. It follows changes of
 * the task, and handles the edit and mark-complete actions of the tasks menu.
 */
public class TaskInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = "TaskInfoFragment";

    /**
     * Column order matters because onLoadFinished reads by index: subject is 1, body 2, dueDate 3,
     * startDate 4, importance 5, isComplete 6 and completedDate 7.
     */
    public static final String[] PROJECTION = new String[] {
            "_id", "subject", "body", "dueDate", "startDate", "importance", "isComplete", "completedDate"
    };

    /**
     * Set in onCreate from the arguments and -1 when the key is absent; the loader query and both
     * menu actions use it.
     */
    public long taskId = -1;
    public TextView subjectView;
    public TextView dueDateView;
    public TextView startDateView;
    public TextView importanceView;
    public TextView completedView;
    public TextView bodyView;

    public static TaskInfoFragment newInstance(Context context, long taskId) {
        TaskInfoFragment fragment = new TaskInfoFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments bundle so that it is still there when the fragment is
        // re-created; onCreate reads it back under the same key.
        args.putLong("ARG_TASK_ID", taskId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getArguments().getLong("ARG_TASK_ID", -1);
        // Lets onOptionsItemSelected receive the selections of the menu's items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_info_fragment, container, false);
        subjectView = (TextView) view.findViewById(R.id.task_info_subject);
        dueDateView = (TextView) view.findViewById(R.id.task_info_due_date);
        startDateView = (TextView) view.findViewById(R.id.task_info_start_date);
        importanceView = (TextView) view.findViewById(R.id.task_info_importance);
        completedView = (TextView) view.findViewById(R.id.task_info_completed);
        bodyView = (TextView) view.findViewById(R.id.task_info_body);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here and not in onCreate, because onLoadFinished writes into the views that
        // onCreateView has just looked up; 0 is the only loader id this fragment uses.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the single-task URI, the content URI with taskId appended (ending in /5 for task
        // 5), and CursorLoader delivers the row again when it changes.
        return new CursorLoader(getActivity(), ContentUris.withAppendedId(TasksContract.Tasks.CONTENT_URI, taskId),
                PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A task deleted meanwhile leaves the fields empty.
        if (cursor == null || !cursor.moveToFirst()) {
            FileLogger.logInfo(TAG, "Task " + taskId + " not found");
            subjectView.setText(null);
            dueDateView.setText(null);
            startDateView.setText(null);
            importanceView.setText(null);
            completedView.setVisibility(View.GONE);
            bodyView.setText(null);
            return;
        }
        subjectView.setText(cursor.getString(1));
        bodyView.setText(cursor.getString(2));
        // A stored value of 0 or less shows the no-due-date text instead of a formatted date, and
        // the same rule applies to the start date below.
        long dueDate = cursor.getLong(3);
        dueDateView.setText(dueDate > 0
                ? getString(R.string.due_date_label, TaskUtils.formatDateRange(dueDate, 1))
                : getString(R.string.tasks_no_due_date));
        long startDate = cursor.getLong(4);
        startDateView.setText(startDate > 0
                ? getString(R.string.start_date_label, TaskUtils.formatDateRange(startDate, 1))
                : getString(R.string.tasks_no_start_date));
        // 2 is high, 1 normal and any other value low, as in the task list.
        int importance = cursor.getInt(5);
        importanceView.setText(importance == 2 ? R.string.tasks_high_importance
                : importance == 1 ? R.string.tasks_normal_importance : R.string.tasks_low_importance);
        // Only exactly 1 counts as complete. The line is hidden in every other case so that a
        // cursor delivered again for an uncompleted task clears an earlier completion line.
        if (cursor.getInt(6) == 1) {
            completedView.setVisibility(View.VISIBLE);
            completedView.setText(getString(R.string.tasks_completed_label,
                    DateUtils.formatDateTime(getActivity(), cursor.getLong(7),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
        } else {
            completedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds6.action_tasks_info_edit) {
            Intent intent = new Intent(getActivity(), EditTaskActivity.class);
            intent.putExtra("Tasks.Tasks_Id", taskId);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == ViewIds6.action_tasks_info_mark_complete) {
            // The application context is captured because the update may run after this fragment
            // has been detached; the id is copied into a final local for the runnable.
            final Context context = getActivity().getApplicationContext();
            final long id = taskId;
            // The host activity is told at once, without waiting for the update to finish, and it
            // must implement TaskSelectionListener or the cast throws.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SyncHelper.getInstance(context).updateTaskCompletion(id, true);
                }
            });
            ((TaskListFragment.TaskSelectionListener) getActivity()).onTasksCompleted(Collections.singleton(id));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
