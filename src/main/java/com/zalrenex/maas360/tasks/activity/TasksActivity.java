/*
 * Hosts the tasks screen: a navigation drawer of folders grouped by account, a TaskListFragment
 * for the selected folder and a TaskInfoFragment for the selected task. In one-pane mode both
 * fragments share a single placeholder, so showing a task replaces the list. In two-pane mode they
 * sit side by side. The state lives in taskId (-1 when no task is selected), folderId (-10 for
 * "All tasks") and folderName. These are saved in the instance state and read in onCreate.
 * reloadContent, showFolderList and showTaskInfo turn that state into fragment transactions. The
 * drawer, the list's selection callbacks and back navigation change the state and then call them.
 */
package com.zalrenex.maas360.tasks.activity;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import androidx.appcompat.app.ActionBar;
import unnamed.FolderGroup;
import unnamed.BaseListFragment;
import unnamed.ColorResources;
import androidx.loader.content.Loader;
import unnamed.DrawableResources4;
import unnamed.DrawerItem;
import unnamed.EmailAccount;
import unnamed.GalService;
import unnamed.NavigationButtons;
import unnamed.SdkActivity;
import unnamed.SourcedMergeCursor;
import unnamed.TaskInfoFragment;
import unnamed.TaskUtils;
import unnamed.TasksCursorLoader;
import unnamed.TasksSyncReceiver;
import unnamed.ViewIds6;
import androidx.appcompat.app.ActionBarDrawerToggle;

public class TasksActivity extends SdkActivity implements TaskListFragment.TaskSelectionListener {

    /**
     * -1 means no task is selected, and every branch here tests against that value.
     */
    public long taskId = -1;
    public String folderName;
    /**
     * -10 stands for the "All tasks" drawer entry, and the same value is the default for the
     * intent extra and the saved state.
     */
    public long folderId = -10;
    /**
     * Set once in onCreate, this chooses the container ids used by showFolderList and
     * showTaskInfo.
     */
    public boolean twoPane = false;
    public FragmentManager fragmentManager;
    public ActionBar actionBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the last detail fragment created. showFolderList resets it to null, but removing it in
     * showTaskInfo does not clear it.
     */
    public TaskInfoFragment taskInfoFragment;
    public TaskListFragment folderListFragment;
    /**
     * Copied from folderListFragment.getShowCompleted() by updateSubfolderState. onTasksCompleted
     * reads it to decide whether a completed task stays shown.
     */
    public boolean hasSubfolders;
    public TasksSyncReceiver taskHelper;
    public ImageButton fabNewTask;
    public Toolbar toolbar;

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.tasks_activity_layout);
        toolbar = (Toolbar) findViewById(ViewIds6.maas_common_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(ViewIds6.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.open_navigation_drawer,
                R.string.close_navigation_drawer);
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
        // twoPane and fragmentManager must be set before reloadContent runs below, because both
        // choose which fragments are placed.
        twoPane = TaskUtils.useTwoPaneTasks(this);
        taskHelper = new TasksSyncReceiver(this);
        setProgressBarIndeterminateVisibility(false);
        setProgressBarVisibility(false);
        fragmentManager = getSupportFragmentManager();
        // On recreation the values come back from the keys written by onSaveInstanceState, and
        // reloadContent is not called here. folderName falls back to its current value, which is
        // still null at this point.
        if(savedInstanceState != null) {
            taskId = savedInstanceState.getLong("BUNDLE_KEY_TASKS_ID", -1);
            folderId = savedInstanceState.getLong("BUNDLE_KEY_SELECTED_FOLDER_ID", -10);
            folderName = savedInstanceState.getString("BUNDLE_KEY_FOLDER_DISPLAY_NAME", folderName);
        } else {
            folderId = getIntent().getLongExtra("BUNDLE_KEY_SELECTED_FOLDER_ID", -10);
            taskId = getIntent().getLongExtra("BUNDLE_KEY_TASKS_ID", -1);

            // On a fresh start the title is the "All tasks" string even when the intent supplies a
            // different folderId.
            folderName = getResources().getString(R.string.all_tasks);
            reloadContent();
        }
        setTitle(folderName);
        // Paired with unregister in callSuperOnDestroy.
        taskHelper.register();

        if(savedInstanceState == null) {
            // Called only on a fresh start, not on recreation.
            GalService.onAccountOpened(this, -1);
        }

        fabNewTask = (ImageButton) findViewById(ViewIds6.fab_new_task);
        fabNewTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(TasksActivity.this, EditTaskActivity.class);
                // The folder id extra is sent only when a real folder is selected, so with "All
                // tasks" (-10) the editor gets no folder.
                if(getSelectedFolderId(TasksActivity.this) != -10) {
                    mIntent.putExtra("Tasks.folder_id", getSelectedFolderId(TasksActivity.this));
                }
                startActivity(mIntent);
            }
        });

        updateSubfolderState();
    }

    /**
     * These static accessors give the nested DrawerFragment and the toolbar listener access to the
     * activity's fields.
     */
    public static long getSelectedFolderId(TasksActivity tasksActivity) {
        return tasksActivity.folderId;
    }

    public static ActionBarDrawerToggle getDrawerToggle(TasksActivity tasksActivity) {
        return tasksActivity.drawerToggle;
    }

    public static DrawerLayout getDrawerLayout(TasksActivity tasksActivity) {
        return tasksActivity.drawerLayout;
    }


    /**
     * Call this method when user select different folder to start fetching 
     * @param _folderId
     * @param _folderName
     */
    public void selectFolder(long _folderId, String _folderName){
        // Selecting the folder that is already current does nothing, so the drawer's fallback to
        // -10 is harmless when already on "All tasks".
        if(folderId == _folderId){
            return;
        }
        // Clearing the task first makes reloadContent take its list-only path. For example,
        // picking folder 7 while task 42 is open calls showFolderList, which also removes the
        // detail fragment.
        taskId = -1;
        folderId = _folderId;
        folderName = _folderName;
        updateSubfolderState();
        reloadContent();
        setTitle(folderName);
        invalidateOptionsMenu();
    }

    public void setSwipeRefresh(SwipeRefreshLayout srp) {
        swipeRefresh = srp;
    }

    public DrawerFragment drawerFragment;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * The columns are listed in the order that onLoadFinished reads them by index: 0 folder id, 1
     * name, 2 primary flag, 3 account id.
     */
    public static String[] folderColumns = new String[] { "_id", "folder_name", "is_primary", "account_id" };

    /**
     * A list drawer fragment which shows the account names, and folder names for each account.
     */
    public static class DrawerFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Set in onAttach, and used by the loader, the adapter and every drawer item.
         */
        public TasksActivity activity;
        public DrawerLayout drawerLayout;
        public BaseAdapter adapter;
        /**
         * Replaced wholesale by onLoadFinished. The adapter reads this field on every call, so the
         * new list shows after notifyDataSetChanged.
         */
        public List<DrawerItem> items = new ArrayList<DrawerItem>();

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The NavigationButtons header counts in ListView positions, so it is subtracted. With
            // one header, tapping row 3 selects items[2].
            position = position - l.getHeaderViewsCount();
            ((DrawerItem) adapter.getItem(position)).onItemClick(v, position);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new TasksCursorLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The list is built as a title header, then an "All tasks" entry with id -10, then one
            // optional section title per account group followed by that group's folders.
            List<DrawerItem> newItems = new ArrayList<DrawerItem>();
            // The cast requires the loader to deliver a SourcedMergeCursor, whose sources list is
            // used to turn account ids into email addresses.
            SourcedMergeCursor cursor = (SourcedMergeCursor) data;
            newItems.add(new HeaderItem(getString(R.string.nav_menu_header)));
            long folderId = -10;
            // The third constructor argument is false here, but for cursor rows it is true when
            // column 2 equals 1. getDisplayName then shows the tasks_folder_name string in place
            // of the row's own name.
            newItems.add(new FolderItem(folderId, getString(R.string.all_tasks), false));
            boolean hasPrivateNeedingCategory = false;

            List<FolderGroup> emailCategories = new ArrayList<FolderGroup>();
            // Rewinding to -1 makes the loop start at the first row even if the cursor was read
            // before.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                FolderItem folderItem =  new FolderItem(data.getLong(0), data.getString(1), data.getInt(2) == 1);
                long accountId = data.getLong(3);
                String email = null;
                // The scan does not stop at a match, so the last account with that id wins. If
                // none matches, email stays null.
                for (EmailAccount account : cursor.sources) {
                    if (account.id == accountId) {
                        email = account.emailAddress;
                    }
                }
                FolderGroup container = new FolderGroup(email, EmailAccount.hasDelegateWithEmail(email, cursor.sources), EmailAccount.hasReservedAccountWithEmail(email, cursor.sources));
                // One group with reserved accounts anywhere is enough to set this flag for the
                // whole list.
                if (container.hasReserved) {
                    hasPrivateNeedingCategory = true;
                }

                // Relies on FolderGroup equality to merge folders of the same account into one
                // category.
                int index = emailCategories.indexOf(container);
                // The first row of an account creates its group, and later rows append to that
                // same group, so folders keep their cursor order within each account.
                if(index == -1){
                    emailCategories.add(container);
                }else{
                    container = emailCategories.get(index);
                }
                container.folders.add(folderItem);
            }
            FolderGroup.finalizeGroups(emailCategories);
            for (FolderGroup category : emailCategories) {
                // A section title is skipped only when there is one group and a reserved account
                // was seen. For example, one group with a reserved account gets no title, while
                // two groups each get their email as a title.
                if(!hasPrivateNeedingCategory || emailCategories.size() > 1) {
                    newItems.add(new SectionItem(category.email));
                }
                for (FolderItem folderItem : (List<FolderItem>) (List) category.folders) {
                    newItems.add(folderItem);
                }
            }
            // items is swapped only after the new list is fully built, then the adapter is
            // notified at the end of this method.
            this.items = newItems;

            boolean found = false;
            for(DrawerItem item : newItems){
                // Because the "All tasks" entry has id -10, this search also succeeds when nothing
                // specific is selected.
                if(item instanceof FolderItem && ((FolderItem)item).getFolderId() == TasksActivity.getSelectedFolderId(activity)){
                    //Found a folder that matches the current folder id so no need to auto select any
                    //other folder
                    found = true;
                    break;
                }
            }
            if (!found) {
                // If the selected folder no longer appears in the new data, the view falls back to
                // "All tasks".
                activity.selectFolder(-10, getString(R.string.all_tasks));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The old items are kept, so the drawer goes on showing them until the next load
            // finishes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getListView().setDivider(null);
            drawerLayout = (DrawerLayout) activity.findViewById(ViewIds6.drawer_layout);
            // getItem reads through the items field on each call rather than holding a copy.
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Item ids are just positions, so they change whenever the list is rebuilt.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each DrawerItem picks its own layout and binds its own views, which lets
                    // header, section and folder rows share one adapter.
                    DrawerItem item = (DrawerItem) adapter.getItem(position);
                    View v = item.inflateView(activity.getLayoutInflater(), convertView, parent);
                    item.bindView(v, position);
                    return v;
                }
            };
            NavigationButtons navigationButtons = new NavigationButtons(activity, "com.zalrenex.maas360.android.APP_TASKS", drawerLayout);
            // The header is added before setListAdapter, which older ListView versions require,
            // and passing false makes it unselectable.
            getListView().addHeaderView(navigationButtons, null, false);
            setListAdapter(adapter);
            // Loader id 0 reports back to this fragment's onLoadFinished and onLoaderReset.
            getLoaderManager().initLoader(0, savedInstanceState, this);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Attaching to any activity other than TasksActivity throws a ClassCastException here.
            this.activity = (TasksActivity) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public class FolderItem extends DrawerItem{
            public long folderId;
            public String folderName;
            public boolean isAllFolders;

            public FolderItem(long folderId, String folderName, boolean isAllFolders) {
                this.folderId = folderId;
                this.folderName = folderName;
                this.isAllFolders = isAllFolders;
            }

            public long getFolderId() {
                return folderId;
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
                String folderName = getDisplayName();
                // selectFolder updates the activity, and the drawer is closed and redrawn so the
                // highlight moves to the new folder.
                activity.selectFolder(folderId, folderName);
                drawerLayout.closeDrawers();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }


            private String getDisplayName() {
                // Rows whose primary flag was set show the generic tasks folder string.
                return isAllFolders ? getString(R.string.tasks_folder_name) : folderName;
            }

            @Override
            public void bindView(View v, int position) {
                ImageView icon = (ImageView) v.findViewById(ViewIds6.action_icon);
                TextView folderView = (TextView) v.findViewById(ViewIds6.action_name);
                LinearLayout iconNameLayout = (LinearLayout) v.findViewById(ViewIds6.name_icon_layout);
                long selectedFolderId = TasksActivity.getSelectedFolderId(activity);
                // The highlight is decided at bind time by comparing with the activity's current
                // folderId, so it only moves after a notifyDataSetChanged.
                if (folderId == selectedFolderId) {
                    icon.setImageResource(DrawableResources4.folder_highlighted_notes);
                    folderView.setTextColor(getResources().getColor(ColorResources.primary_dark_material_light));
                    iconNameLayout.setBackgroundDrawable(getResources().getDrawable(DrawableResources4.button_background_highlighted));
                } else {
                    icon.setImageResource(DrawableResources4.folder);
                    folderView.setTextColor(getResources().getColor(ColorResources.abc_primary_text_material_light));
                    iconNameLayout.setBackgroundDrawable(getResources().getDrawable(DrawableResources4.button_background_white));
                }
                folderView.setText(getDisplayName());
            }

            @Override
            public int getLayoutId() {
                return R.layout.task_drawer_item;
            }
        }

        public class HeaderItem extends DrawerItem {
            public String title;

            public HeaderItem(String title) {
                this.title = title;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public int getLayoutId() {
                return R.layout.task_drawer_header_item;
            }

            @Override
            public void onItemClick(View v, int position) {

            }

            @Override
            public void bindView(View v, int position) {
                TextView titleView = (TextView) v.findViewById(ViewIds6.action_name);
                titleView.setText(title);
            }
        }

        public class SectionItem extends DrawerItem {
            public String title;

            public SectionItem(String title) {
                this.title = title;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public int getLayoutId() {
                return R.layout.drawer_list_section_title;
            }

            @Override
            public void onItemClick(View v, int position) {
            }

            @Override
            public void bindView(View v, int position) {
                TextView titleView = (TextView) v.findViewById(ViewIds6.action_name);
                titleView.setText(title);
            }
        }
    }


    /**
     * This undoes enableBackNavigation by turning the drawer indicator back on and unlocking the
     * drawer. The toolbar listener set there then opens the drawer instead of going back.
     */
    public void showDrawerToggle() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if(drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        if(drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // This reads as (no detail fragment and no task) OR two-pane, so in two-pane mode back
        // never clears the selection. It closes an open drawer first, otherwise it leaves the
        // screen.
        if (taskInfoFragment == null && taskId == -1 || twoPane) { // two pane is always list
            if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)){
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }else {
            // we must be viewing a task info.
            taskId = -1;
            // In one-pane mode, leaving a task clears taskId, so reloadContent puts the list back.
            // The new-task button, hidden in onTaskSelected, is shown again only when a list
            // fragment exists.
            if(folderListFragment != null) {
                updateSubfolderState();
                reloadContent();
                fabNewTask.setVisibility(View.VISIBLE);
            }else{
                reloadContent();
            }
            setTitle(folderName);
            showDrawerToggle();
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.tasks_list_menu, menu);
        return true;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // This local variable shadows the fragmentManager field.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(drawerFragment != null) {
            // The drawer fragment is rebuilt on every resume, so its loader starts again and the
            // folder list is reloaded each time the screen returns.
            fragmentManager.beginTransaction().remove(drawerFragment).commit();
        }
        drawerFragment = new DrawerFragment();
        fragmentManager.beginTransaction().add(ViewIds6.navigation_drawer, drawerFragment).commit();

        // In one-pane mode with a task open, the back-arrow toolbar state is applied again after
        // resume.
        if(taskId != -1 && !twoPane) {
            enableBackNavigation();
        }
    }

    public void setDrawerLockMode(int locked_open) {
        if(drawerLayout != null) {
            drawerLayout.setDrawerLockMode(locked_open);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // In one-pane mode the list actions are hidden while a task is shown and the detail
        // actions are hidden otherwise. In two-pane mode the list actions always stay and the
        // detail actions appear only with a selected task.
        if(!twoPane) {
            if(taskId != -1) {
                menu.findItem(ViewIds6.action_tasks_menu_sort_by).setVisible(false);
                menu.findItem(ViewIds6.action_tasks_menu_show_not_completed).setVisible(false);
                menu.findItem(ViewIds6.action_tasks_menu_show_completed).setVisible(false);
            }else {
                menu.findItem(ViewIds6.action_tasks_info_edit).setVisible(false);
                menu.findItem(ViewIds6.action_tasks_info_mark_complete).setVisible(false);
            }
        }else {
            if(taskId == -1) {
                menu.findItem(ViewIds6.action_tasks_info_edit).setVisible(false);
                menu.findItem(ViewIds6.action_tasks_info_mark_complete).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys and defaults must match those read back in onCreate.
        outState.putLong("BUNDLE_KEY_TASKS_ID", taskId);
        outState.putLong("BUNDLE_KEY_SELECTED_FOLDER_ID", folderId);
        outState.putString("BUNDLE_KEY_FOLDER_DISPLAY_NAME", folderName);
    }

    @Override
    public void callSuperOnDestroy() {
        if(taskHelper != null) {
            taskHelper.unregister();
        }
        super.callSuperOnDestroy();
    }

    public void enableBackNavigation() {
        if(drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
        // Locking the drawer closed stops swipes from opening it while a task detail is shown.
        setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer while the toggle shows its drawer indicator. Otherwise the click
                // acts as back.
                if (getDrawerToggle(TasksActivity.this).isDrawerIndicatorEnabled()) {
                    getDrawerLayout(TasksActivity.this).openDrawer(Gravity.START);
                } else {
                    TasksActivity.this.onBackPressed();
                }
            }
        });
    }

    @Override
    public List<String> getActionModeWhitelistedActions() {
        // The entries are localized display strings, so the whitelist follows the current locale.
        String completeString = getString(R.string.mark_complete);
        String deleteString = getString(R.string.mark_delete);
        List<String> actions = new ArrayList<String>();
        actions.add(completeString);
        actions.add(deleteString);
        return actions;
    }

    /**
     * Dismiss the {@link TaskInfoFragment} in the two pane layout and restores
     * the folder filter of the task list.
     */
    public void dismissTaskInfo() {
        if (twoPane && folderListFragment != null) {
            // The value from getTaskCount is read before the transaction and passed back to
            // setFolderFilter after showTaskInfo.
            long filter = folderListFragment.getTaskCount();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (taskInfoFragment != null) {
                transaction.remove(taskInfoFragment);
            }

            // commitAllowingStateLoss lets this run after state has been saved, and
            // executePendingTransactions applies the removal at once, before showTaskInfo starts
            // its own transaction.
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            // showTaskInfo acts on the current taskId, so when a task is still selected a new
            // detail fragment is created in place of the removed one.
            showTaskInfo();
            folderListFragment.setFolderFilter(filter);
        }
    }

    /*
     * Resets the taskList() and taskInfo() fragments, and the task selection.
     */
    public void resetTaskSelection() {
        // In two-pane mode the selection is cleared in place. In one-pane mode the back logic is
        // reused, which returns from the detail to the list.
        if (twoPane) {
            taskId = -1;
            updateSubfolderState();
            reloadContent();
            invalidateOptionsMenu();
        } else {
            onBackPressed();
        }
    }

    /**
     * Shows the list of tasks of the selected folder.
     */
    public void showFolderList() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A new list fragment is created on every call, scoped to the current folderId.
        folderListFragment = TaskListFragment.newInstance(this, folderId);

        if (twoPane) {
            fragmentTransaction.replace(ViewIds6.fragment_placeholder_tasks_lists, folderListFragment);
        } else {
            fragmentTransaction.replace(ViewIds6.fragment_placeholder, folderListFragment);
        }

        // Removing the detail fragment in the same transaction means the list never appears
        // together with a stale task.
        if (taskInfoFragment != null) {
            fragmentTransaction.remove(taskInfoFragment);
            taskInfoFragment = null;
        }

        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Shows the {@link TaskInfoFragment} for the current task.
     */
    public void showTaskInfo() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // With no task selected, the tracked detail fragment is removed. In two-pane mode, when
        // none is tracked, whatever fragment occupies the info placeholder is removed instead. The
        // field itself is left set.
        if (taskId == -1) {
            if (taskInfoFragment != null) {
                fragmentTransaction.remove(taskInfoFragment);
            } else {
                if (twoPane) {
                    Fragment currentFragment = fragmentManager
                            .findFragmentById(ViewIds6.fragment_placeholder_tasks_info);
                    if (currentFragment != null) {
                        fragmentTransaction.remove(currentFragment);
                    }
                }
            }
        } else {
            // A fresh detail fragment is created even when the same task is shown again, so its
            // contents are reloaded.
            taskInfoFragment = TaskInfoFragment.newInstance(this, taskId);
            if (twoPane) {
                fragmentTransaction.replace(ViewIds6.fragment_placeholder_tasks_info, taskInfoFragment);
            } else {
                fragmentTransaction.replace(ViewIds6.fragment_placeholder, taskInfoFragment);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onTasksCompleted(Set<Long> taskIds) {
        // Only two-pane mode reacts here. If hasSubfolders is false the selection is cleared and
        // the detail is removed, otherwise the detail is rebuilt for the same task.
        if (taskId != -1 && taskIds.contains(taskId)) {
            if (twoPane) {
                if(!hasSubfolders){
                    taskId = -1;
                }
                showTaskInfo();
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onTasksDeleted(Set<Long> taskIds) {
        // In two-pane mode, deleting the shown task always clears the selection and removes the
        // detail. One-pane mode leaves it unchanged.
        if (taskId != -1 && taskIds.contains(taskId)) {
            if (twoPane) {
                taskId = -1;
                showTaskInfo();
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onTaskSelected(long taskId) {
        // In two-pane mode, selecting the task that is already shown is ignored. In one-pane mode
        // each selection of a real task locks the drawer, shows the back arrow and hides the
        // new-task button.
        if (twoPane) {
            if(this.taskId == taskId){
                return;
            }
        } else {
            if(taskId != -1){
                enableBackNavigation();
                fabNewTask.setVisibility(View.GONE);
            }
        }
        
        this.taskId = taskId;
        showTaskInfo();
        invalidateOptionsMenu();
    }

    public void updateSubfolderState() {
        if (folderListFragment != null) {
            // Nothing changes when no list fragment exists yet, as in the first call from onCreate
            // before any reload has created one.
            this.hasSubfolders = folderListFragment.getShowCompleted();
        }
    }

    public synchronized void showRefreshing() {
        // Both refresh methods do nothing until setSwipeRefresh has supplied a layout.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void reloadContent() {
        // For example, one-pane with task 42 calls only showTaskInfo, which replaces the list.
        // Two-pane with task 42 shows the list and then the detail. With taskId -1 only the list
        // is shown, which also drops any detail.
        if (taskId != -1) {
            if (twoPane) {
                showFolderList();
            }
            showTaskInfo();
        } else {
            showFolderList();
        }
    }

}
