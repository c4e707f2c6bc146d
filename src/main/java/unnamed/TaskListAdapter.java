/*
 * Fills task rows from a cursor: the subject, icons for recurrence, importance and completion, a
 * selection checkbox, and a group header whose kind depends on sortOption. createCursorLoader
 * turns the same sortOption into the query's ordering, and TaskCursorLoader loads COLUMNS, which
 * the bind methods then read by index. Ticked rows are tracked in checkedIds and reported to the
 * SelectionListener, while selectedTaskId highlights one row in two-pane mode. saveState and
 * restoreState carry the checked ids, the selected id and sortOption through a Bundle.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TaskListAdapter extends androidx.cursoradapter.widget.CursorAdapter implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "uz0";

    public LayoutInflater inflater;
    public Context context;

    /**
     * Maps a calendar day, held as a GMT Time with only year, month and day set, to the cursor
     * position of the row that starts that day's header. Only the due-date and start-date binders
     * add to it.
     */
    public Map<Time, Integer> headerPositions = new HashMap<Time,Integer>();
    public final SelectionListener listener;


    public int sortOption;
    public long selectedTaskId;
    /**
     * Captured once when the adapter is built and used as "now" to decide whether a due date is
     * overdue. It is not refreshed later, and createdMillis records the same instant.
     */
    public Calendar calendar;
    public long createdMillis;

    /**
     * Ids ticked through the row checkboxes, which allow several at once. This is separate from
     * the single highlighted selectedTaskId.
     */
    public Set<Long> checkedIds = new HashSet<Long>();

    /**
     * bindView and the header binders read these by position, so reordering entries or inserting
     * one before startDate shifts every read.
     */
    public static final String[] COLUMNS = new String[]{
            "_id", // 0
            "accountId",
            "bodySnippet",   //2
            "dueDate", //3
            "importance",//4
            "isComplete", //5
            "subject", //6
            "rrule", //7
            "startDate", //8
            "mailboxId",
            "folderId"
    };

    public TaskListAdapter(Context context, SelectionListener listener, int sortOption){
        // Starts with no cursor and flags 0, so no rows appear until a cursor is supplied.
        super(context,null,0);
        this.context = context;
        this.listener = listener;
        calendar =  Calendar.getInstance();
        createdMillis = calendar.getTimeInMillis();
        this.sortOption = sortOption;
    }

    /**
     * Create a new instance of {@link TaskCursorLoader} for the given folder and sort option.
     */
    public static androidx.loader.content.Loader<Cursor> createCursorLoader(Context context, long folderId, boolean includeCompleted,int sortOption) {
        String sortClause = null;
            // The header binder chosen in bindView uses the same numbers, so headers group rows in
            // the order they are sorted. Any value other than 1 or 2, for example 5, falls back to
            // "dueDate, startDate".
            switch(sortOption) {
                case 0:
                    sortClause = "dueDate, startDate";
                    break;
                case 1:
                    sortClause = "startDate, dueDate";
                    break;
                case 2:
                    sortClause = "importance DESC, dueDate";
                    break;
                default:
                    sortClause = "dueDate, startDate";
                    break;
            }
        // Only the ordering is fixed here; the folder condition is applied in loadInBackground.
        return new TaskCursorLoader(context, folderId,includeCompleted, sortClause);
    }

    /**
     * Builds the selection string to be used as a condition in query
     * @return the selection, or null when no condition is needed
     */
    public static String buildSelection(long folderId, boolean includeCompleted){
        // Examples: folder 7 without completed tasks gives "folderId=7 AND isComplete != 1";
        // folder 7 with them gives "folderId=7"; -10 without them gives "isComplete != 1"; -10
        // with them gives null.
        StringBuilder select = new StringBuilder();

        // -10 stands for all folders, so no folder condition is added
        if(folderId != -10L) {
            select.append("folderId=");
            select.append(folderId);

            if (!includeCompleted) {
                select.append(" AND ");
                select.append("isComplete != 1");

            }
        }else{
            if (!includeCompleted) {
                select.append("isComplete != 1");
            }else{
                // null means the query has no WHERE condition at all.
                return null;
            }
        }
        return select.toString();
    }

    /**
     * Highlights the row if it is the currently selected one
     */
    private void updateRowBackground(View view, long taskId) {
        int colorToSet;

        // The highlight applies only in two-pane mode; otherwise even the selected row stays
        // white.
        if (taskId == selectedTaskId && TaskUtils.useTwoPaneTasks(context)) {
            colorToSet = context.getResources().getColor(ColorResources.tasks_pressed_color);
        } else {
            colorToSet = this.context.getResources().getColor(ColorResources.WHITE);
        }

        // On a view's first bind this builds a two-layer background: layer id 0 holds the solid
        // color and id 1 the theme's touch feedback. The ids let later binds of a recycled view
        // swap only the color layer, which keeps the feedback layer. Backgrounds of any other type
        // are left unchanged.
        if (view.getBackground() == null) {
            // row not yet set up with a background
            int[] attrs = new int[] {android.R.attr.selectableItemBackground};
            TypedArray a = context.obtainStyledAttributes(attrs);


            Drawable[] layers = new Drawable[] {
                    new ColorDrawable(colorToSet),
                    a.getDrawable(0),
            };
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            layerDrawable.setId(0, 0);
            layerDrawable.setId(1, 1);
            view.setBackgroundDrawable(layerDrawable);
            // The TypedArray must be recycled once the drawable has been taken from it.
            a.recycle();
        } else if(view.getBackground() instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable)view.getBackground();
            layerDrawable.setDrawableByLayerId(0,new ColorDrawable(colorToSet));
        }
    }

    /**
     * Updates the set first so the listener receives the new total, for example 3 after adding the
     * third id. This does not redraw; toggleSelection does that itself.
     */
    private void setItemChecked(long id, boolean checked) {
        if(checked) {
            checkedIds.add(id);
        } else {
            checkedIds.remove(id);
        }
        if(listener != null) {
            listener.onSelectionChanged(id, checked, checkedIds.size());
        }
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Column 0 is _id.
        final long taskId = cursor.getLong(0);
        v.setTag(taskId);

        RelativeLayout summaryView = (RelativeLayout) v.findViewById(ViewIds6.tasks_summary_view);
        // Rows are recycled, so the click handler is rebuilt on each bind to capture this row's id
        // and not the id of the row last shown in the view.
        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getListener(TaskListAdapter.this).onTaskClicked(taskId);
            }
        });

        TextView subjectView = (TextView) v.findViewById(ViewIds6.tasks_subject);
        subjectView.setText(cursor.getString(6));

        ImageView view = (ImageView) v.findViewById(ViewIds6.tasks_recurrence);
        // Each icon is first made visible and then hidden if needed, because a recycled view keeps
        // the previous row's visibility. Recurrence is shown only when rrule is non-empty, and
        // importance only for the value 2.
        view.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(cursor.getString(7))){
            view.setVisibility(View.GONE);
        }

        view = (ImageView) v.findViewById(ViewIds6.tasks_importance);
        view.setVisibility(View.VISIBLE);
        if( cursor.getInt(4) != 2){
            view.setVisibility(View.GONE);
        }

        int isCompleted = cursor.getInt(5);

        view = (ImageView) v.findViewById(ViewIds6.tasks_complete);

        // Only an isComplete value of exactly 1 shows the completed icon.
        if(isCompleted == 1){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }

        CheckBox selectionCheckBox = (CheckBox)v.findViewById(ViewIds6.tasks_select_view);
        boolean checked = isChecked(taskId);
        // The listener is removed before setChecked so that restoring a recycled checkbox does not
        // fire applyChecked and report a change the user never made.
        selectionCheckBox.setOnCheckedChangeListener(null);
        selectionCheckBox.setChecked(checked);
        selectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                applyChecked(TaskListAdapter.this, taskId, isChecked);
            }
        });

        switch(sortOption) {
            case 0:
                bindDueDateHeader(v, context, cursor);
                break;
            case 1:
                bindStartDateHeader(v, context, cursor);
                break;
            case 2:
                bindImportanceHeader(v, context, cursor);
                break;
            default:
                bindDueDateHeader(v, context, cursor);
                break;
        }

        // Runs last so the highlight reflects selectedTaskId for this row's id.
        updateRowBackground(v, taskId);
    }

    /**
     * Static helpers that let the anonymous row listeners reach the adapter's private method and
     * its listener.
     */
    public static void applyChecked(TaskListAdapter taskListAdapter, long id, boolean checked) {
        taskListAdapter.setItemChecked(id, checked);
    }

    public static SelectionListener getListener(TaskListAdapter taskListAdapter){
        return taskListAdapter.listener;
    }

    /**
     * Empties the set directly without calling the listener for each id, and redraws only when
     * something was ticked.
     */
    public void clearSelection(){
        Set<Long> selectionSet = getCheckedIds();
        if (selectionSet.size() > 0) {
            selectionSet.clear();
            TaskListAdapter.this.notifyDataSetChanged();
        }
    }

    public long getSelectedTaskId() {
        return selectedTaskId;
    }

    public Set<Long> getCheckedIds() {
        return checkedIds;
    }

    public boolean isChecked(long taskId) {
        return getCheckedIds().contains(taskId);
    }

    /**
     * Restores the selected task, the checked task ids and the sort option.
     */
    public void restoreState(Bundle state){
        // -1 stands for no selected task. The bundle is expected to come from saveState, which
        // always stores the checked-ids array that the loop reads.
        selectedTaskId = state.getLong("BUNDLE_SELECTED_TASK_ID", -1);

        checkedIds.clear();
        long[] checkedItemIds = state.getLongArray("STATE_CHECKED_ITEMS");
        for(long checkedItem : checkedItemIds) {
            checkedIds.add(checkedItem);
        }
        sortOption = state.getInt("BUNDLE_SORT_OPTION", 0);
        FileLogger.logInfo(TAG, "loadstate: checkedSet:" + getCheckedIds() + "");
        notifyDataSetChanged();
    }

    /**
     * Saves the checked task ids, the selected task and the sort option.
     */
    public void saveState(Bundle outState){
        // The keys must match those read in restoreState.
        outState.putLongArray("STATE_CHECKED_ITEMS",
                CollectionUtils.toLongArray(getCheckedIds()));
        outState.putLong("BUNDLE_SELECTED_TASK_ID", selectedTaskId);
        outState.putInt("BUNDLE_SORT_OPTION", sortOption);
    }

    public void setSelectedTaskId(long selectedTaskId) {
        this.selectedTaskId = selectedTaskId;
        notifyDataSetChanged();
    }

    /**
     * Redraws so the row's checkbox shows the flipped state.
     */
    public void toggleSelection(long id) {
        setItemChecked(id, !isChecked(id));
        notifyDataSetChanged();
    }

    /**
     * total is the size of the checked set after the change.
     */
    public static interface SelectionListener {
        void onSelectionChanged(long id, boolean isChecked, int total);
        void onTaskClicked(long id);
    }

    /**
     * Groups rows by due date: the header shows only on a row whose due date differs from the
     * previous row's. The due date text inside the item is hidden because the header already shows
     * it, and the start date appears as a label when it is set.
     */
    public void bindDueDateHeader(View v, Context context, Cursor cursor) {

        View headerView = v.findViewById(ViewIds6.tasks_header_container);
        headerView.setVisibility(View.VISIBLE);
        headerView.setEnabled(false);
        headerView.setClickable(false);

        TextView startDateView = (TextView) v.findViewById(ViewIds6.tasks_start_date);
        startDateView.setVisibility(View.VISIBLE);
        startDateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_item_start_date_text_color));

        long startDate = cursor.getLong(8);
        if (startDate > 0) {
            startDateView.setText(
                    String.format(context.getString(R.string.start_date_label),
                            TaskUtils.formatDateRange(startDate,0)));
        } else {
            startDateView.setVisibility(View.GONE);
        }

        TextView dueDate = (TextView) v.findViewById(ViewIds6.tasks_due_date);
        dueDate.setVisibility(View.GONE);


        TextView dateView = (TextView) v.findViewById(ViewIds6.date);
        TextView dayView = (TextView) v.findViewById(ViewIds6.day);
        dayView.setVisibility(View.VISIBLE);

        dateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));
        dayView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));

        // moveToPrevious leaves the cursor one row back, or at -1 when this is the first row. That
        // is why the position stored below adds 1: binding row 5 moves to 4, so the entry points
        // at 5, and the first row moves to -1, so its entry points at 0.
        long dueDateMillis = cursor.getLong(3);
        // The -1 sentinel makes the first row always differ. For example, a first row with due
        // date 0 gets the "no due date" header.
        long previousDueDateMillis = -1;
        if (cursor.moveToPrevious()) {
            previousDueDateMillis = cursor.getLong(3);
        }

        if(dueDateMillis > 0){
            // Values are compared to the millisecond, so two tasks due on the same day at
            // different times each get their own header.
            if(previousDueDateMillis ==  dueDateMillis){
                headerView.setVisibility(View.GONE);
            }else{
                Calendar d = (Calendar) calendar.clone();
                d.clear();
                d.setTimeInMillis(dueDateMillis);
                // A due date earlier than the adapter's creation time is shown in red as overdue.
                if (calendar.after(d)) {
                    dateView.setTextColor(Color.RED);
                    dayView.setTextColor(Color.RED);
                }

                // The due date is read as a GMT day and copied into a fresh Time with only year,
                // month and day set. A task due at 15:30 GMT therefore maps to that day's key at
                // midnight.
                Time time = new Time(TaskUtils.gmtZone.getID());
                time.set(dueDateMillis);
                time.normalize(true);

                Time gmtTime = new Time(TaskUtils.gmtZone.getID());
                gmtTime.monthDay = time.monthDay;
                gmtTime.month = time.month;
                gmtTime.year = time.year;

                headerPositions.put(gmtTime, cursor.getPosition() + 1);

                headerView.setVisibility(View.VISIBLE);
                dateView.setText(TaskUtils.formatDateRange(dueDateMillis,0));
                dayView.setText(TaskUtils.formatDateRange(dueDateMillis, 2).toString().toUpperCase());
            }
        }else{
            // Among rows with no due date, only the first one shows the "no due date" header.
            // dayView is made INVISIBLE so it still takes up its space.
            if(dueDateMillis != previousDueDateMillis){
                dateView.setText(this.context.getString(R.string.tasks_no_due_date));
                dayView.setVisibility(View.INVISIBLE);
            }else{
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups rows by importance, so the importance icon in the row is hidden because the header
     * names the level. Both the start and due dates appear as labels in the item. This binder does
     * not add to headerPositions.
     */
    public void bindImportanceHeader(View v, Context context, Cursor cursor) {
        View headerView = v.findViewById(ViewIds6.tasks_header_container);
        headerView.setVisibility(View.VISIBLE);
        headerView.setEnabled(false);
        headerView.setClickable(false);

        ImageView importance = (ImageView) v.findViewById(ViewIds6.tasks_importance);
        importance.setVisibility(View.GONE);

        TextView startDateView = (TextView) v.findViewById(ViewIds6.tasks_start_date);
        startDateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_item_start_date_text_color));
        long startDate = cursor.getLong(8);
        if (startDate > 0) {
            startDateView.setVisibility(View.VISIBLE);
            startDateView.setText(String.format(context.getString(R.string.start_date_label),
                    TaskUtils.formatDateRange(startDate,0)));
        } else {
            startDateView.setVisibility(View.GONE);
        }

        TextView dueDateView = (TextView) v.findViewById(ViewIds6.tasks_due_date);
        dueDateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_item_start_date_text_color));
        long dueDate = cursor.getLong(3);
        if (dueDate > 0) {
            dueDateView.setVisibility(View.VISIBLE);
            dueDateView.setText(String.format(context.getString(R.string.due_date_label),
                    TaskUtils.formatDateRange(dueDate,0)));
        } else {
            dueDateView.setVisibility(View.GONE);
        }

        TextView dateView = (TextView) v.findViewById(ViewIds6.date);
        TextView dayView = (TextView) v.findViewById(ViewIds6.day);
        dayView.setVisibility(View.INVISIBLE);

        dateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));
        dayView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));

        int priority = cursor.getInt(4);
        // MIN_VALUE makes the first row always get a header.
        int previousPriority = Integer.MIN_VALUE;
        if (cursor.moveToPrevious()) {
            previousPriority = cursor.getInt(4);
        }

        if(priority == previousPriority){
            headerView.setVisibility(View.GONE);
        }else{
            // The value 2 is high and 1 is normal; every other value, including 0 or 3, is
            // labelled low.
            if(priority == 2){
                dateView.setText(this.context.getString(R.string.tasks_high_importance));
            }else if(priority == 1){
                dateView.setText(this.context.getString(R.string.tasks_normal_importance));
            }else{
                dateView.setText(this.context.getString(R.string.tasks_low_importance));
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout; the per-row state is applied in bindView.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.tasks_list_item, parent, false);
    }

    /**
     * Mirrors the due-date grouping but keys on startDate. It does not color overdue dates, shows
     * the due date as a label in the item, and hides the start date label because the header shows
     * it.
     */
    public void bindStartDateHeader(View v, Context context, Cursor cursor) {

        View headerView = v.findViewById(ViewIds6.tasks_header_container);
        headerView.setVisibility(View.VISIBLE);
        headerView.setEnabled(false);
        headerView.setClickable(false);

        TextView startDateView = (TextView) v.findViewById(ViewIds6.tasks_start_date);
        startDateView.setVisibility(View.GONE);

        TextView dueDate = (TextView) v.findViewById(ViewIds6.tasks_due_date);
        dueDate.setTextColor(this.context.getResources().getColor(ColorResources.tasks_item_start_date_text_color));
        long dueDateMillis = cursor.getLong(3);
        if (dueDateMillis > 0) {
            dueDate.setVisibility(View.VISIBLE);
            dueDate.setText(String.format(context.getString(R.string.due_date_label),
                    TaskUtils.formatDateRange(dueDateMillis,0)));
        } else {
            dueDate.setVisibility(View.GONE);
        }

        TextView dateView = (TextView) v.findViewById(ViewIds6.date);
        TextView dayView = (TextView) v.findViewById(ViewIds6.day);
        dayView.setVisibility(View.VISIBLE);

        dayView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));
        dateView.setTextColor(this.context.getResources().getColor(ColorResources.tasks_list_view_header_date));

        long startDateMillis = cursor.getLong(8);
        // The -1 sentinel and the position plus 1 stored below work as in bindDueDateHeader: the
        // previous row is compared, and the stored position is this row's.
        long previousStartDateMillis = -1;
        if (cursor.moveToPrevious()) {
            previousStartDateMillis = cursor.getLong(8);
        }

        if(startDateMillis > 0){
            if(startDateMillis == previousStartDateMillis){
                headerView.setVisibility(View.GONE);
            }else{

                Time time = new Time(TaskUtils.gmtZone.getID());
                time.set(startDateMillis);
                time.normalize(true);

                Time gmtTime = new Time(TaskUtils.gmtZone.getID());
                gmtTime.monthDay = time.monthDay;
                gmtTime.month = time.month;
                gmtTime.year = time.year;

                headerPositions.put(gmtTime, cursor.getPosition() + 1);

                dateView.setText(TaskUtils.formatDateRange(startDateMillis,0));
                dayView.setText(TaskUtils.formatDateRange(startDateMillis, 2).toString().toUpperCase());
            }
        }else{
            // Among rows with no start date, only the first one shows the "no start date" header.
            if(startDateMillis != previousStartDateMillis){
                dateView.setText(this.context.getString(R.string.tasks_no_start_date));
                dayView.setVisibility(View.INVISIBLE);
            }else{
                headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        //Do nothing
    }

    /**
     * Does not redraw or reload. Rows bound afterwards use the new header style, and the loader
     * must be created with the same option for the order to match the headers.
     */
    public void setSortOption(int currentSortOption) {
        this.sortOption = currentSortOption;
    }


    /**
     * The base selection excludes tasks in folders marked deleted and, unless they are included,
     * completed tasks. For a specific folder, loadInBackground replaces it with buildSelection,
     * which has no deleted-folder condition. For -10 the constructor's selection is kept.
     */
    public static class TaskCursorLoader extends CursorLoaderBase{

        public boolean includeCompleted;

        public long folderId;

        public TaskCursorLoader(Context context, long folderId, boolean includeCompleted,String sortClause) {
            super(context, TasksContract.Tasks.CONTENT_URI, COLUMNS,
                    "folderId not in (select _id from TasksFolders where is_deleted =1)"+
                            (includeCompleted?"":" AND isComplete!= 1")
                    , null, sortClause);
            this.includeCompleted = includeCompleted;
            this.folderId = folderId;
        }

        @Override
        public Cursor loadInBackground() {
            if (folderId != -10L) {
                // For example, folder 7 without completed tasks queries with "folderId=7 AND
                // isComplete != 1".
                setSelection(buildSelection(folderId, includeCompleted));
            }
            return super.loadInBackground();
        }
    }
}
