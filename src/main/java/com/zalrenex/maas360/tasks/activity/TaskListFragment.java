/*
 * Shows a cursor-backed list of tasks for one folder and lets the user refresh, filter, sort,
 * complete and delete them. A single loader with id 0 builds its query from folder, show-completed
 * and sort values that loadPrefs reads lazily from the fragment arguments and the
 * "tasks_preferences" file; onLoadFinished hands each result to the adapter. The lifecycle order
 * matters: onAttach sets prefs, onCreate builds the adapter, onCreateView swaps in the custom
 * layout and sets listReady, and onActivityCreated restores state and starts the loader.
 * Multi-select runs through a support ActionMode whose callback shares the actionMode field with
 * the fragment, and completion and deletion writes run off the UI thread.
 */
package com.zalrenex.maas360.tasks.activity;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountUtils;
import unnamed.ArrayResourceIds3;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundTasks;
import unnamed.BaseListFragment;
import unnamed.CollectionUtils;
import androidx.loader.content.Loader;
import unnamed.FileLogger;
import unnamed.NetworkUtils;
import unnamed.PluralResources;
import unnamed.SyncHelper;
import unnamed.TaskListAdapter;
import unnamed.TaskSyncTrigger;
import unnamed.TaskUtils;
import unnamed.TasksContract;
import unnamed.ViewIds6;

/**
 * Implements the adapter's selection callbacks so clicks and checkbox changes drive the action
 * mode, and the swipe listener so a pull-down starts a sync.
 */
@SuppressLint("UseSparseArrays")
public class TaskListFragment extends BaseListFragment implements TaskListAdapter.SelectionListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in onCreate and kept across loads; each new cursor is swapped into it.
     */
    public TaskListAdapter adapter;

    public TextView emptyView;

    public static final String TAG = "a";

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, which is what
     * isActionModeActive tests.
     */
    public ActionMode actionMode;

    /**
     * Becomes true at the end of onCreateView; until then updateActionMode will not start an
     * action mode.
     */
    public boolean listReady;



    public TaskActionModeCallback actionModeCallback;


    /**
     * The hosting activity, cast in onCreate, so the activity must implement
     * TaskSelectionListener.
     */
    public TaskSelectionListener selectionListener;

    public SwipeRefreshLayout swipeRefresh;

    /**
     * Makes setListAdapter run only on the first finished load.
     */
    public boolean firstLoad;

    public long folderId;
    public SharedPreferences prefs ;
    public int sortOrder;

    public SyncHelper syncHelper;
    /**
     * Scroll state from a saved bundle, applied once by the next onLoadFinished and then cleared.
     */
    public Parcelable listState;
    public TasksActivity activity;

    /**
     * Set from TaskUtils.useTwoPaneTasks; when true a clicked task also stays highlighted in the
     * adapter.
     */
    public boolean syncEnabled;
    /**
     * Set in onStop so the next onResume reloads; false on the first resume.
     */
    public boolean reloadOnResume;
    /**
     * Null means the three preference-backed fields have not been read yet; loadPrefs fills them,
     * and the show-completed menu items set it back to null to force a reread.
     */
    public Boolean showCompleted;

    /**
     * Passed to BackgroundTasks.fetchAccountStatus on every resume; its ok flag decides whether
     * the update-app menu item is kept.
     */
    public BackgroundTasks.ResultHolder updateInfo;


    public TaskListFragment() {
        syncEnabled = false;
        // Placeholder until loadPrefs copies the value from the ARG_FOLDER_ID argument.
        folderId = -10L;
        sortOrder = 0;
        firstLoad = true;
        reloadOnResume = false;
        updateInfo = new BackgroundTasks.ResultHolder();
        listReady = false;
        prefs = null;

    }

    private boolean isListReady() {
        return listReady;
    }

    private void finishActionMode(){
        // Invalidating makes the framework call onPrepareActionMode again, which refreshes the
        // count title and the mark-complete item for the new selection.
        actionMode.invalidate();
    }

    /**
     * The fragment must be built here, because loadPrefs reads the folder id from these arguments
     * and getArguments would otherwise be null.
     */
    public static TaskListFragment newInstance(final Context context, long folderId) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_FOLDER_ID", folderId);
        fragment.setArguments(args);
        return fragment;
    }

    private int getSelectedCount() {
        return adapter.getCheckedIds().size();
    }

    /**
     * Loads all three values at once and only while showCompleted is null, so later calls return
     * the cached fields. It needs prefs, so it must not run before onAttach.
     */
    private void loadPrefs() {
        if (showCompleted != null)
            return;

        showCompleted = prefs.getBoolean("TASKS_SHOW_COMPLETED_PREF", false);
        folderId = getArguments().getLong("ARG_FOLDER_ID");
        sortOrder = prefs.getInt("TASKS_SORT_ORDER_PREF", 0);
    }

    /**
     * Clearing the adapter first leaves zero selected items, and stopActionMode then ends the
     * contextual bar if one is open.
     */
    public void clearSelection() {
        FileLogger.logInfo(TAG, "onDeselectAll");
        adapter.clearSelection();
        if (isActionModeActive()) {
            stopActionMode();
        }
    }



    /**
     * Hook with no body, called on the background executor after updateCompletion has applied its
     * changes.
     */
    public void onSelectionCleared() {
    }

    /**
     * Starts one thread per account; with zero accounts no sync is requested, though the spinner
     * still shows when the network is up. The spinner is shown only when the network check passes,
     * otherwise it is hidden at once.
     */
    public final void refreshTasks() {
        final Account[] accounts = AccountUtils.getAccounts(activity);
        final String tag = TAG;
        final StringBuilder outputString = new StringBuilder();
        outputString.append("Refreshing tasks for ");
        outputString.append(accounts.length);
        outputString.append(" accounts");
        FileLogger.logDebug(tag, outputString.toString());
        if (NetworkUtils.isNetworkAvailable(getActivity(), true)) {
            activity.showRefreshing();
        } else {
            activity.hideRefreshing();
        }

        final String authority = TasksContract.Tasks.CONTENT_URI.getAuthority();
        final int length = accounts.length;
        int i = 0;
        while (i < length) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug(TAG, "Refreshing tasks for: " + accounts[i]);
            }
            final Account account = accounts[i];
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each thread acquires its own provider client for the tasks authority and
                    // releases it in finally, so a failed sync request still frees the client.
                    ContentProviderClient provider = null;
                    try {
                        provider = activity.getContentResolver().acquireContentProviderClient(authority);
                        TaskSyncTrigger.requestTaskSync(activity, account, new Bundle(), authority,
                                provider, null);
                    }
                    catch (Exception ex) {
                        FileLogger.logError(TAG, ex, "Got exception when refreshing tasks");
                    }
                    finally {
                        if (provider != null) {
                            provider.release();
                        }
                    }
                }
            }).start();
            i++;
        }
    }

    /**
     * A value saved in the bundle wins; a missing key falls back to the stored preference. The
     * chosen values are written into the fragment's arguments, not into the fields.
     */
    public void restoreState(final Bundle args) {
        FileLogger.logDebug("Email", this + " restoreInstanceState");
        adapter.restoreState(args);
        listState = args.getParcelable("bundle_list_state");
        final boolean showCompleted = args.containsKey("ARG_SHOW_COMPLETED") ? args.getBoolean("ARG_SHOW_COMPLETED") : prefs.getBoolean("TASKS_SHOW_COMPLETED_PREF", false);
        final int sortOptionSelected = args.containsKey("bundle_sort_option_selected") ? args.getInt("bundle_sort_option_selected") : prefs.getInt("TASKS_SORT_ORDER_PREF", 0);
        Bundle localBundle = this.getArguments();
        localBundle.putBoolean("ARG_SHOW_COMPLETED", showCompleted);
        localBundle.putInt("bundle_sort_option_selected", sortOptionSelected);
    }

    /**
     * Has no effect before onCreate has created the adapter.
     */
    public void setFolderFilter(long folderId) {
        if (adapter != null) {
            adapter.setSelectedTaskId(folderId);
        }
    }

    /**
     * Destroying before restarting forces a fresh load with the current folder, filter and sort
     * instead of reusing a cached cursor.
     */
    public void initLoader() {
        final LoaderManager loaderManager = activity.getSupportLoaderManager();
        loaderManager.destroyLoader(0);
        loaderManager.restartLoader(0, null, loaderCallbacks);
    }

    /**
     * A row matches when column 5 is 0, the same incomplete test hasSelectedIncomplete uses.
     * setCompleted inverts its flag, so a target value of false writes completed. If every
     * selected row is already complete, no row matches, newValue becomes true, and each row goes
     * to updateTaskCompletion(id, false).
     */
    public void markComplete(final Set<Long> taskIds) {
        this.updateCompletion(taskIds, new TaskFilter() {
            @Override
            public boolean matches(final Cursor cursor) {
                return cursor.getInt(5) == 0;
            }

            @Override
            public void setCompleted(final long id, final boolean completed) {
                syncHelper.updateTaskCompletion(id, !completed);
            }
        });
    }

    /**
     * Pass 1 finds which selected rows match, and pass 2 changes only the rows whose match differs
     * from newValue. With markComplete: 3 incomplete rows selected gives newValue false, so all 3
     * go to updateTaskCompletion(id, true). With 2 incomplete and 1 complete selected, newValue is
     * still false, so only the 2 incomplete rows are passed on, as updateTaskCompletion(id, true).
     */
    public void updateCompletion(final Set<Long> taskIds, final TaskFilter predicate) {
        // Pass 1 runs on the calling thread, so the selected set is only read before this method
        // returns; the background pass uses only the changes map.
        final Cursor cursor = adapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            final HashMap<Long, Boolean> changes = new HashMap<Long, Boolean>();
            boolean anyMatch = false;
            // Rewinding to -1 lets the moveToNext loop start at the first row whatever position
            // the adapter left the cursor at.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                final long id = cursor.getInt(0);
                if (taskIds.contains(id)) {
                    final boolean matches = predicate.matches(cursor);
                    changes.put(id, matches);
                    if (matches) {
                        anyMatch = true;
                    }
                }
            }
            if (!changes.isEmpty()) {
                // Only tasks whose match state differs from the target value are updated
                final boolean newValue = !anyMatch;
                cursor.moveToPosition(-1);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (final Long id : changes.keySet()) {
                            if (changes.get(id) != newValue) {
                                predicate.setCompleted(id, newValue);
                            }
                        }
                        onSelectionCleared();
                    }
                });
            }
        }
    }

    /**
     * Called on every selection change and after every load. With nothing selected it ends the
     * mode; with an open mode it only refreshes it; otherwise it starts a new mode with a fresh
     * callback.
     */
    public void updateActionMode() {
        final int numSelected = this.getSelectedCount();
        FileLogger.logInfo(TAG, "numSelected: " + numSelected);
        if (numSelected == 0 || !this.isListReady()) {
            this.stopActionMode();
        } else if (this.isActionModeActive()) {
            this.finishActionMode();
        } else {
            this.actionModeCallback = new TaskActionModeCallback();
            ((TasksActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
        }
    }

    @Override
    public void onRefresh() {
        this.refreshTasks();
    }

    @Override
    public void onSelectionChanged(final long id, final boolean checked, final int numSelected) {
        this.updateActionMode();
    }

    /**
     * Rejects a null or empty array before queuing work. Each id is then deleted through
     * SyncHelper on the background executor, one after another.
     */
    public void deleteTasks(final long[] ids) {
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException();
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (final long id : ids) {
                    syncHelper.deleteTask(id);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        FileLogger.logDebug("Email", this + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        final ListView listView = getListView();
        this.registerForContextMenu(listView);
        listView.setItemsCanFocus(false);
        // Single choice mode supports the highlight of the clicked task; multi-selection is
        // tracked by the adapter's checked ids, not by the ListView.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setFocusable(false);
        this.syncEnabled = TaskUtils.useTwoPaneTasks(this.activity);
        listView.setAdapter(this.adapter);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is at the top, so a downward
                // drag in the middle of the list scrolls instead of refreshing.
                swipeRefresh.setEnabled(firstVisibleItem == 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        this.initLoader();
    }

    @Override
    public void onAttach(final Activity activity) {
        FileLogger.logInfo("Email", this + " onAttach");
        super.onAttach(activity);
        // prefs must be set here because onCreate and the getters read it.
        this.prefs = this.getActivity().getSharedPreferences("tasks_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Column 0 of the row's cursor is taken as the task id for both actions.
        final int listPosition = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        final ListView listView = this.getListView();
        final ListAdapter adapter = listView.getAdapter();
        final Cursor cursor = (Cursor)adapter.getItem(listPosition);
        final int id = cursor.getInt(0);
        // Menu ids equal the index in the task_actions array, as added in onCreateContextMenu, so
        // id 0 is the first entry. It marks the task complete with the current time; any other id
        // deletes the row. Both writes go straight to the content resolver on the UI thread.
        if (item.getItemId() == 0) {
            final ContentValues values = new ContentValues();
            values.put("isComplete", Integer.valueOf(1));
            values.put("completedDate", Long.valueOf(System.currentTimeMillis()));
            activity.getContentResolver().update(TasksContract.Tasks.CONTENT_URI, values, "_id = ? ", new String[] { Integer.toString(id) });
        }
        else {
            activity.getContentResolver().delete(TasksContract.Tasks.CONTENT_URI, "_id =?", new String[] { Integer.toString(id) });
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        FileLogger.logInfo("Email", this + " onCreate");
        super.onCreate(savedInstanceState);
        activity = (TasksActivity)this.getActivity();
        selectionListener = (TaskSelectionListener)this.activity;
        syncHelper = SyncHelper.getInstance(activity);
        this.setHasOptionsMenu(true);
        if (this.adapter == null) {
            // getSortOrderPref triggers the first loadPrefs here, which is why prefs must already
            // be set by onAttach.
            this.adapter = new TaskListAdapter(this.activity, this, this.getSortOrderPref());
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle((CharSequence)this.getResources().getString(R.string.context_menu_actions_dialog_title));
        final String[] actionOptions = this.getResources().getStringArray(ArrayResourceIds3.task_actions);
        for (int i = 0; i < actionOptions.length; ++i) {
            // The item id and order are both the array index, which onContextItemSelected relies
            // on.
            menu.add(0, i, i, actionOptions[i]);
        }
    }

    @Override
    @SuppressLint({ "InflateParams" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default list from the base fragment is removed and the tasks_fragment layout is
        // added at the same child index with the same layout params, so it takes the list's place.
        // That layout must contain android.R.id.empty and the swipe container found below.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final ListView listView = (ListView)view.findViewById(android.R.id.list);
        final ViewGroup parent = (ViewGroup)listView.getParent();
        final int idx = parent.indexOfChild(listView);
        parent.removeViewAt(idx);
        final View listView_custom = inflater.inflate(R.layout.tasks_fragment, null);
        parent.addView(listView_custom, idx, listView.getLayoutParams());
        emptyView = (TextView) listView_custom.findViewById(android.R.id.empty);
        this.swipeRefresh = (SwipeRefreshLayout)listView_custom.findViewById(ViewIds6.swipe_to_refresh_container);
        this.swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        this.swipeRefresh.setOnRefreshListener(this);
        // The activity keeps this reference to show and hide the refresh spinner; onDestroy clears
        // it.
        activity.setSwipeRefresh(this.swipeRefresh);
        this.listReady = true;
        return view;
    }

    @Override
    public void onDestroy() {
        activity.hideRefreshing();
        activity.setSwipeRefresh(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        LoaderManager loaderManager;
        if (item.getItemId() == ViewIds6.action_tasks_menu_show_completed) {
            loaderManager = activity.getSupportLoaderManager();
            // Clearing showCompleted and committing the preference before restartLoader makes
            // onCreateLoader reread the new value through loadPrefs. The open task and the
            // highlight are reset to -1, and the menu is rebuilt so the opposite toggle appears.
            this.showCompleted = null;
            this.getArguments().putBoolean("ARG_SHOW_COMPLETED", true);
            this.prefs.edit().putBoolean("TASKS_SHOW_COMPLETED_PREF", true).commit();
            loaderManager.restartLoader(0, null, this.loaderCallbacks);
            activity.invalidateOptionsMenu();
            activity.onTaskSelected(-1L);
            this.adapter.setSelectedTaskId(-1L);
            activity.updateSubfolderState();
            return true;
        }
        if (item.getItemId() == ViewIds6.action_tasks_menu_show_not_completed) {
            loaderManager = activity.getSupportLoaderManager();
            this.showCompleted = null;
            this.getArguments().putBoolean("ARG_SHOW_COMPLETED", false);
            this.prefs.edit().putBoolean("TASKS_SHOW_COMPLETED_PREF", false).commit();
            loaderManager.restartLoader(0, null, this.loaderCallbacks);
            activity.invalidateOptionsMenu();
            activity.onTaskSelected(-1L);
            this.adapter.setSelectedTaskId(-1L);
            activity.updateSubfolderState();
            return true;
        }
        if (item.getItemId() == ViewIds6.action_tasks_menu_sort_by) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final String alert_dialog_title = this.getResources().getString(R.string.sort_options_dialog_title);
            builder.setTitle(alert_dialog_title);
            final LoaderManager loaderManager3 = activity.getSupportLoaderManager();
            final String[] sort_items = this.getResources().getStringArray(ArrayResourceIds3.sort_by);
            // The dialog opens with the current sort order checked. Picking the same entry only
            // closes it; a new entry is stored in the field, the preference and the adapter before
            // the loader restarts.
            builder.setSingleChoiceItems(sort_items, this.sortOrder, (DialogInterface.OnClickListener)new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (sortOrder == which) {
                        dialog.dismiss();
                        return;
                    }
                    sortOrder = which;
                    prefs.edit().putInt("TASKS_SORT_ORDER_PREF", sortOrder).commit();
                    adapter.setSortOption(sortOrder);
                    loaderManager3.restartLoader(0, null, loaderCallbacks);
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
        if (item.getItemId() == ViewIds6.action_tasks_update_app) {
            BackgroundTasks.notifyState(this.activity, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        activity.hideRefreshing();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Only the toggle that would change the current filter stays visible.
        if (this.getShowCompleted()) {
            menu.findItem(ViewIds6.action_tasks_menu_show_completed).setVisible(false);
        }
        else {
            menu.findItem(ViewIds6.action_tasks_menu_show_not_completed).setVisible(false);
        }
        // Without an ok result the update item is removed and optional icons are hidden; with one,
        // its title is the update_app string formatted with the app name.
        if (!this.updateInfo.ok) {
            menu.removeItem(ViewIds6.action_tasks_update_app);
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(false);
            }
        }
        else {
            final MenuItem item = menu.findItem(ViewIds6.action_tasks_update_app);
            if (item != null) {
                item.setTitle((CharSequence)String.format(this.getString(R.string.update_app), this.getString(R.string.pim_app_name)));
                if (menu instanceof MenuBuilder) {
                    ((MenuBuilder) menu).setOptionalIconsVisible(true);
                }
            }
            else if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.reloadOnResume) {
            this.initLoader();
            this.reloadOnResume = false;
        }
        // Runs on every resume, so the update menu item can change each time the fragment returns.
        BackgroundTasks.fetchAccountStatus(this.activity.getApplicationContext(), this.updateInfo);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.saveState(outState);
        // The list view state is saved only after onCreateView has run and a list view exists.
        if (this.listReady && this.getListView() != null) {
            outState.putParcelable("bundle_list_state", this.getListView().onSaveInstanceState());
        }
        // Saved under the same keys that restoreState reads.
        outState.putBoolean("ARG_SHOW_COMPLETED", this.getShowCompleted());
        outState.putInt("bundle_sort_option_selected", this.sortOrder);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.reloadOnResume = true;
    }

    /**
     * Scans the whole cursor for a checked row whose column 5 is 0 and stops at the first hit. The
     * cursor position is saved and put back, so the adapter sees no change; a null or closed
     * cursor gives false.
     */
    public final boolean hasSelectedIncomplete() {
        final Cursor cursor = adapter.getCursor();
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        boolean result = false;
        final int position = cursor.getPosition();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(this.getIdColumnIndex());
            if (adapter.getCheckedIds().contains(id) && cursor.getInt(5) == 0) {
                result = true;
                break;
            }
        }
        cursor.moveToPosition(position);
        return result;
    }

    public void stopActionMode() {
        if (this.isActionModeActive()) {
            // finish triggers onDestroyActionMode, which sets actionMode to null before calling
            // clearSelection, so this method does not run twice.
            this.actionModeCallback.selectionEnabled = false;
            this.actionMode.finish();
        }
    }

    public boolean isActionModeActive() {
        return this.actionMode != null;
    }

    /**
     * In action mode a tap toggles the row's selection; otherwise it opens the task through the
     * activity.
     */
    @Override
    public void onTaskClicked(final long id) {
        if (this.isActionModeActive()) {
            adapter.toggleSelection(id);
        } else {
            selectionListener.onTaskSelected(id);
            if (syncEnabled) {
                adapter.setSelectedTaskId(id);
            }
        }
    }


    public long getFolderId() {
        this.loadPrefs();
        return this.folderId;
    }

    public int getIdColumnIndex() {
        return 0;
    }

    /**
     * Returns the adapter's selected task id.
     */
    public long getTaskCount() {
        return this.adapter.getSelectedTaskId();
    }

    public int getSortOrderPref() {
        this.loadPrefs();
        return this.sortOrder;
    }

    public boolean getShowCompleted() {
        this.loadPrefs();
        return this.showCompleted;
    }

    public final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            adapter.swapCursor(data);
            updateActionMode();
            if (TaskListFragment.this.firstLoad) {
                TaskListFragment.this.setListAdapter(adapter);
                TaskListFragment.this.firstLoad = false;
            }


            if (listState != null) {
                getListView().onRestoreInstanceState(listState);
                listState = null;
            }

            // The empty view shows only when the adapter has no rows.
            TaskListFragment.this.emptyView.setVisibility(View.GONE);
            if (adapter.isEmpty()) {
                TaskListFragment.this.emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // Drops the adapter's cursor so the list holds no reference to a cursor the loader is
            // about to close.
            adapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Each getter calls loadPrefs, so a restart after showCompleted is set to null picks
            // up fresh preference values.
            return TaskListAdapter.createCursorLoader(TaskListFragment.this.getActivity(), getFolderId(), getShowCompleted(), getSortOrderPref());
        }
    };




    /**
     * Implemented by the hosting activity to react to opening, completing and deleting tasks.
     */
    public interface TaskSelectionListener {
        void onTaskSelected(long taskId);

        void onTasksCompleted(Set<Long> taskIds);

        void onTasksDeleted(Set<Long> taskIds);
    }

    /**
     * matches decides the current state of one cursor row; setCompleted gets a task id and the
     * target value chosen by updateCompletion.
     */
    public interface TaskFilter {
        boolean matches(Cursor cursor);

        void setCompleted(long taskId, boolean completed);
    }

    public class TaskActionModeCallback implements ActionMode.Callback {
        /**
         * Set to false by stopActionMode just before the mode finishes.
         */
        public boolean selectionEnabled;
        public MenuItem markCompleteItem;
        public MenuItem deleteItem;

        public TaskActionModeCallback() {
            selectionEnabled = true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // The same set is passed to the action and then to the listener. clearSelection then
            // ends the mode after either action.
            final Set<Long> selectedIds = adapter.getCheckedIds();
            if (item.getItemId() == ViewIds6.mark_complete) {
                markComplete(selectedIds);
                TaskListFragment.this.selectionListener.onTasksCompleted(selectedIds);
            }
            else if (item.getItemId() == ViewIds6.mark_delete) {
                deleteTasks(CollectionUtils.toLongArray(selectedIds));
                TaskListFragment.this.selectionListener.onTasksDeleted(selectedIds);
            }
            clearSelection();
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            actionMode = null;
            // Restores the drawer lock mode that onCreateActionMode changed.
            TaskListFragment.this.activity.setDrawerLockMode(0);
            clearSelection();
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            // Storing the mode here is what makes isActionModeActive return true for the fragment.
            TaskListFragment.this.actionMode = mode;
            TaskListFragment.this.activity.setDrawerLockMode(1);
            TaskListFragment.this.getActivity().getMenuInflater().inflate(R.menu.tasks_lists_menu_options_cab, menu);
            this.markCompleteItem = menu.findItem(ViewIds6.mark_complete);
            this.deleteItem = menu.findItem(ViewIds6.mark_delete);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            TaskListFragment.this.actionMode.setTitle(TaskListFragment.this.getActivity().getResources().getQuantityString(PluralResources.tasks_list_selected_tasks_count, getSelectedCount(), getSelectedCount()));
            boolean enableCompletionMode = true;
            // When only incomplete tasks are listed, every selected task can be completed, so the
            // item always shows. When completed tasks are listed, it shows only if at least one
            // selected task is still incomplete.
            if (TaskListFragment.this.getShowCompleted()) {
                enableCompletionMode = TaskListFragment.this.hasSelectedIncomplete();
            }
            this.markCompleteItem.setVisible(enableCompletionMode);
            this.deleteItem.setVisible(true);
            return true;
        }
    }
}
