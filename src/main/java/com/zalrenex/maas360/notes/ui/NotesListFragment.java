/*
 * Shows the notes of one folder in a swipeable list and lets the user open, edit, multi-select,
 * delete, sort and refresh them. onAttach opens the preferences that loadArguments reads, and
 * onCreate builds the adapter and delete helper. onCreateView puts the refresh layout in place,
 * and onResume restarts the cursor loader and builds a new SwipeTouchListener. Checked rows drive
 * a contextual action mode through updateActionMode and ActionModeCallback, and swiping is turned
 * off while that mode is active. The sort order is the index chosen in the sort dialog and also
 * serves as the loader id; it is stored in preferences and in saved instance state.
 */
package com.zalrenex.maas360.notes.ui;

import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Set;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountUtils;
import unnamed.ArrayResourceIds2;
import unnamed.BackgroundExecutor;
import unnamed.BackgroundTasks;
import unnamed.BaseListFragment;
import unnamed.CollectionUtils;
import unnamed.ContentDeleter;
import unnamed.ContentSync;
import unnamed.FileLogger;
import androidx.loader.content.Loader;
import unnamed.NetworkUtils;
import unnamed.NotesContract;
import unnamed.NotesListAdapter;
import unnamed.ViewIds5;

public class NotesListFragment extends BaseListFragment implements NotesListAdapter.SelectionListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeMenuView.MenuActionCallbacks, View.OnTouchListener {
    /**
     * Returned by getLogTag so the refresh threads can log under the same tag.
     */
    private static final String TAG = "a";

    /**
     * Implemented by the hosting NotesActivity, which onCreate assigns as the listener.
     */
    public interface NoteSelectListener {
        void onNoteSelected(long noteId);
    }
    
    /**
     * Index into the sort_by_actions array, also used as the loader id, so each sort order has its
     * own loader.
     */
    private int sortOrder = 0;
    private NotesListAdapter notesAdapter;
    private ContentDeleter noteManager;
    private NotesActivity notesActivity;
    /**
     * Non-null exactly while a contextual action mode is shown; isInActionMode tests this field.
     */
    private ActionMode activeActionMode;
    private ActionModeCallback actionMode;
    private boolean suppressActionMode;
    private Long folderId;
    /**
     * Set at the end of onCreateView; updateActionMode will not start an action mode before then.
     */
    private boolean viewCreated = false;
    private NoteSelectListener selectionListener;
    private boolean twoPane = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeTouchListener swipeTouchListener;
    private TextView emptyView;
    private SharedPreferences preferences = null;
	/**
	 * Filled by BackgroundTasks.fetchAccountStatus in onResume; its ok flag decides in
	 * onPrepareOptionsMenu whether the update-app item stays in the menu.
	 */
	private BackgroundTasks.ResultHolder appUpdateState = new BackgroundTasks.ResultHolder();
    
    private void stopActionMode() {
        // Invalidating makes the action mode run onPrepareActionMode again, so the title is
        // redrawn with the new selected count.
        activeActionMode.invalidate();
    }

    
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The loader id is the sort order, so only sort index 1 passes true as the third
            // argument.
            boolean isScrollable = id == 1 ;
            return NotesListAdapter.createCursorLoader(notesActivity, getFolderIdOf(NotesListFragment.this), isScrollable);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The adapter is attached again after each load, and the action mode is updated so its
            // title follows the checked ids that are left.
            notesAdapter.swapCursor(data);

            setListAdapter(notesAdapter);
            updateActionMode();
            
            // The empty view is hidden first and shown again only when the adapter has no rows
            // after the swap.
            emptyView.setVisibility(View.GONE);
        	if(notesAdapter.isEmpty()) {
        		emptyView.setVisibility(View.VISIBLE);
        	}
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the old cursor so the adapter holds no reference to it once the loader goes
            // away.
            notesAdapter.swapCursor(null);
        }
    };

    /**
     * These static accessors give the anonymous dialog listener and the inner ActionModeCallback
     * access to the fragment's private state.
     */
    public static int getSortOrderOf(NotesListFragment notesListFragment) {
		return notesListFragment.sortOrder;
	}

	public static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacksOf(
			NotesListFragment notesListFragment) {
		return notesListFragment.loaderCallbacks;
	}

	public static void setSortOrderOf(NotesListFragment notesListFragment,
			int i) {
		notesListFragment.sortOrder=	i;
	}

	public static SharedPreferences getPreferencesOf(
			NotesListFragment notesListFragment) {
		return notesListFragment.preferences;
	}

	public static ActionMode getActionModeOf(NotesListFragment notesListFragment) {
		return notesListFragment.activeActionMode;
	}

	public static void setActionModeOf(NotesListFragment notesListFragment,
			ActionMode cab) {
		notesListFragment.activeActionMode=	cab;
	}

	

	public static  String getLogTag() {
		return TAG;
	}

	public static int getNoteCountOf(NotesListFragment notesListFragment) {
		return notesListFragment.getNoteCount();
	}

	public static long getFolderIdOf(NotesListFragment notesListFragment) {
		return notesListFragment.readFolderId();
	}

	 /**
	  * Unboxes the cached folderId, which loadArguments fills on the first call.
	  */
	 private long readFolderId() {
	        loadArguments();
	        return folderId;
	    }
	 
   
    public static NotesActivity getNotesActivityOf(NotesListFragment notesListFragment) {
		return notesListFragment.notesActivity;
	}

	public static ContentDeleter getNoteManagerOf(NotesListFragment notesListFragment) {
		return notesListFragment.noteManager;
	}

	public static TextView getEmptyViewOf(NotesListFragment notesListFragment) {
		return notesListFragment.emptyView;
	}

	public static NotesListAdapter getAdapterOf(NotesListFragment notesListFragment) {
		return notesListFragment.notesAdapter;
	}


	/**
	 * The only place in this class that sets ARG_FOLDER_ID; loadArguments needs these arguments to
	 * be present.
	 */
	public static NotesListFragment newInstance(long folderId) {
    	NotesListFragment fragment = new NotesListFragment();
        final Bundle args = new Bundle();
        args.putLong("ARG_FOLDER_ID", folderId);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * The count of checked rows, not of all notes; it drives updateActionMode and the plural
	 * title.
	 */
	private int getNoteCount() {
        return notesAdapter.getCheckedIds().size();
    }
	/**
	 * Runs once, because folderId stays non-null after the first call. It also reads the stored
	 * sort order, so preferences must already be set by onAttach.
	 */
	private void loadArguments() {
        if (folderId != null) {
            return;
        }
        
        final Bundle b = getArguments();
        folderId = b.getLong("ARG_FOLDER_ID");
        sortOrder = preferences.getInt("NOTES_SORT_ORDER_PREF", 0);
    }
	
	private boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * The adapter may still be null if this is called before onCreate, so the call is skipped in
     * that case.
     */
    public void checkNote(long noteId) { 
        if (notesAdapter != null) {
            notesAdapter.setSelectedNoteId(noteId);
        }
    }
    
    public void enableSwipe() {
    	swipeTouchListener.enableSwiping();
    }
    
    public void updateActionMode() {
        final int selectedNotes = getNoteCount();
        
        // With no checked rows, selection suppressed, or no view yet, any open action mode is
        // finished.
        if (selectedNotes == 0 || suppressActionMode || !isViewCreated()) {
        	endSelection();
        } else {
        	if(isInActionMode()){
        		stopActionMode();
        	} else {       		
        		// startSupportActionMode calls onCreateActionMode, which stores the mode in
        		// activeActionMode.
        		actionMode = new ActionModeCallback();
        		((NotesActivity) getActivity()).startSupportActionMode(actionMode);
        	}
        }
    }
    
    @Override
    public void onDeleteClicked(View view) {
    	FileLogger.logInfo(TAG,"swipe action delete clicked");
    	// Swipe menu views carry the note id as a Long tag; deleteNotes gets a one-element array.
    	deleteNotes(new long[]{(Long)view.getTag()});
    }
    
    @Override
    public boolean shouldClipViews() {
        return twoPane;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {        
        // Row tags hold the note id. In action mode a tap toggles the check, and the adapter then
        // calls onSelectionChanged.
        if (isInActionMode()) {
             notesAdapter.toggleChecked((Long) v.getTag());
        } else {
            long noteId =  (Long) v.getTag();

            selectionListener.onNoteSelected(noteId);
            
            // If we are in two-pane mode, highlight the selected item
            if (twoPane) {
            	notesAdapter.setSelectedNoteId(noteId);
            }
        }
    }
    
    @Override
    public void onRefresh() {
        refreshNotes();
    }
    
    @Override
    public void onSelectionChanged(long id, boolean checked, int totalCheckedListItems) {
        updateActionMode();
    }
    
    @Override
    public void onEditClicked(View view) {
    	FileLogger.logInfo(TAG,"swipe action edit clicked");
        Intent intent = new Intent(notesActivity, EditNotesActivity.class);
        intent.putExtra("BUNDLE_KEY_NOTES_ID", (Long)view.getTag());
        notesActivity.startActivity(intent);
    }

    public void reloadNotes() {
        notesAdapter.clearBoundIds();
    }
    
    /**
     * Rejects null or empty arrays with IllegalArgumentException. Each id is deleted on its own
     * through ContentDeleter on the background executor, so the caller returns before any delete
     * finishes.
     */
    public void deleteNotes(final long[] noteIds) {
        if (noteIds == null || noteIds.length == 0) {
            throw new IllegalArgumentException();
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (long id : noteIds) {
                    getNoteManagerOf(NotesListFragment.this).deleteById(id);
                }
            }
        });

    }
    
    public void endSelection() {
    	// finish triggers onDestroyActionMode, which clears activeActionMode and turns swiping
    	// back on.
    	if (isInActionMode()) {
            actionMode.keepSelection = false;
        	activeActionMode.finish();
    	}
    }
    
    /**
     * Returns the adapter's bound ids, which reloadNotes clears; the checked set used for deletion
     * is a separate set.
     */
    public List<Long> getSelectedNoteIds() {
        return notesAdapter.getBoundIds();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	FileLogger.logDebug("Email", this +" onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    
        // Two-pane comes from a boolean resource; it also decides shouldClipViews and whether a
        // tapped row stays highlighted.
        twoPane = notesActivity.getResources().getBoolean(R.bool.use_two_pane_notes);
        
        ListView listView = getListView();
        listView.setOnTouchListener(this);
        
        // Single choice mode lets one row show as selected, as set through setSelectedNoteId.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);      
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }
    
    /**
     * A sort index saved in the bundle wins over the stored preference. With no saved index, the
     * preference is used, with 0 as the default.
     */
    public void restoreState(Bundle bundle){
    	 notesAdapter.restoreState(bundle);
    	 if (bundle.containsKey("BUNDLE_LIST_SORT_OPTION_SELECTED")) {
             // A sort option was selected previously, restore it
             sortOrder = bundle.getInt("BUNDLE_LIST_SORT_OPTION_SELECTED");
         } else {
        	 sortOrder = preferences.getInt("NOTES_SORT_ORDER_PREF", 0);
         }
    }

    @Override
    public void onAttach(Activity activity) {
    	FileLogger.logInfo(TAG,this + " onAttach");
        super.onAttach(activity);
        // Everything that reads the sort preference depends on this running first.
        preferences = getActivity().getSharedPreferences("notes_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        // The adapter's items are cursors moved to the row at this position.
        Cursor cursor = (Cursor) getListView().getAdapter().getItem(position);
        
        // Context menu item ids are the indexes given in onCreateContextMenu: 0 is edit, and any
        // other id deletes. The id is read as a long from column 0.
        long notesId = cursor.getLong(0);

        if (item.getItemId() == 0) { // Edit
            Intent intent = new Intent(notesActivity, EditNotesActivity.class);
            intent.putExtra("BUNDLE_KEY_NOTES_ID", notesId);
            startActivity(intent);
        } else { // Delete
            // Unlike deleteNotes, this delete runs on the calling thread through the content
            // resolver.
            notesActivity.getContentResolver().delete(NotesContract.Notes.CONTENT_URI, "_id =?",
                    new String[] { Long.toString(notesId) });
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	FileLogger.logInfo(TAG,this + " onCreate");
        super.onCreate(savedInstanceState);

        // The host must be a NotesActivity. The cast fails for any other activity, and the
        // activity also serves as the selection listener.
        notesActivity = (NotesActivity) getActivity();
        selectionListener = notesActivity;
        noteManager = ContentDeleter.getInstance(notesActivity);
        setHasOptionsMenu(true);
        notesAdapter = new NotesListAdapter(notesActivity, this);
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.actions_notes_dialog_title));

		// Each menu item id is its index in context_menu_actions, which onContextItemSelected
		// depends on.
		String[] actionsStrings = getResources().getStringArray(ArrayResourceIds2.context_menu_actions);
		for (int i = 0; i < actionsStrings.length; i++) {
			menu.add(Menu.NONE, i, i, actionsStrings[i]);
		}

	}
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	FileLogger.logDebug(TAG,this + " onCreateView");
        // The base list view is taken out of its parent and the notes_list_fragment layout is put
        // in at the same child index with the same layout params. This keeps its position in the
        // base layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) listView.getParent();
        
        int lvIndex = parent.indexOfChild(listView);
        parent.removeViewAt(lvIndex);
               
        View content = inflater.inflate(R.layout.notes_list_fragment, null);
        parent.addView(content, lvIndex, listView.getLayoutParams());
        emptyView = (TextView) content.findViewById(android.R.id.empty);
        
        swipeRefreshLayout = (SwipeRefreshLayout) content.findViewById(ViewIds5.swipe_to_refresh_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        
        // The activity keeps this layout to show or hide the refresh spinner; onDestroy sets it
        // back to null.
        notesActivity.setSwipeRefresh(swipeRefreshLayout);
        
        viewCreated = true;
        
        return view;
    }
    
    @Override
    public void onDestroy() {
        // Stops the spinner and removes the activity's reference to this fragment's layout before
        // the fragment goes away.
        notesActivity.hideRefreshing();
        notesActivity.setSwipeRefresh(null);      
        notesAdapter.closeSwipeMenu();     
        super.onDestroy();
    }

    public long getActiveNoteId() {
    	return notesAdapter.getSelectedNoteId();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Choosing another sort index destroys the loader for the old index, stores the new one,
        // and starts a loader under the new id. For example, going from 0 to 2 destroys loader 0,
        // commits 2 to preferences, and restarts loader 2. Choosing the current index only closes
        // the dialog.
        if (item.getItemId() == ViewIds5.notes_menu_sort_by) {
        	
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(notesActivity);
            alertDialog.setTitle(notesActivity.getString(R.string.sort_dialog_title));
            final LoaderManager loaderManager = notesActivity.getSupportLoaderManager();
            alertDialog.setSingleChoiceItems(
            		getResources().getStringArray(ArrayResourceIds2.sort_by_actions), getSortOrderOf(this), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							if (getSortOrderOf(NotesListFragment.this) == index) {
	                            
	                            dialog.dismiss();
	                        } else {
	                        	loaderManager.destroyLoader(getSortOrderOf(NotesListFragment.this));
	                        	setSortOrderOf(NotesListFragment.this,index);
	                        	// commit writes the preference before the loader restarts, so
	                        	// loadArguments on a new instance reads the new index.
	                        	getPreferencesOf(NotesListFragment.this).edit().putInt("NOTES_SORT_ORDER_PREF", getSortOrderOf(NotesListFragment.this)).commit();
	                        	loaderManager.restartLoader(index, null, getLoaderCallbacksOf(NotesListFragment.this));
	                            dialog.dismiss();
	                        }
						}
					});
           
            AlertDialog alert = alertDialog.create();
            alert.show(); 
            
            return true;
        } else if(item.getItemId() == ViewIds5.notes_menu_update_app) {
        	BackgroundTasks.notifyState(notesActivity, 0);
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Calls loadArguments first, so the stored sort order is in place on the first call.
     */
    public int getSortOrder() {
    	loadArguments();
        return sortOrder;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
		// When the app-update state is not ok, the update item is removed and optional menu icons
		// are hidden. Otherwise the item's title is formatted with the app name and icons are
		// shown.
		if(!appUpdateState.ok) {
			menu.removeItem(ViewIds5.notes_menu_update_app);
			if(menu instanceof MenuBuilder) {
				((MenuBuilder) menu).setOptionalIconsVisible(false);
			}
		} else {
			MenuItem appUpdateItem = menu.findItem(ViewIds5.notes_menu_update_app);
			if(appUpdateItem != null) {
				appUpdateItem.setTitle(String.format(getString(R.string.update_app), getString(R.string.pim_app_name)));
				if(menu instanceof MenuBuilder) {
					((MenuBuilder) menu).setOptionalIconsVisible(true);
				}
			} else {
				if(menu instanceof MenuBuilder) {
					((MenuBuilder) menu).setOptionalIconsVisible(false);
				}
			}
		} 
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LoaderManager loaderManager = notesActivity.getSupportLoaderManager();
        // getSortOrder loads the stored order first, so the following restartLoader uses the same
        // loader id that was just destroyed.
        loaderManager.destroyLoader(getSortOrder());
        loaderManager.restartLoader(sortOrder, null, loaderCallbacks);
        // A new SwipeTouchListener is built on each resume and replaces the touch listener set in
        // onActivityCreated.
        setupSwipeListener();
        getListView().setOnTouchListener(swipeTouchListener);
    	getListView().setOnScrollListener(swipeTouchListener.createScrollListener());
    	// The swipe state follows the action mode; onCreateActionMode and onDestroyActionMode keep
    	// them in step after this.
    	if(isInActionMode()){
    		disableSwipe();
    	} else {
    		enableSwipe();
    	}
		BackgroundTasks.fetchAccountStatus(notesActivity.getApplicationContext(),
				appUpdateState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileLogger.logDebug("Email",this +" onSaveInstanceState");
        notesAdapter.saveState(outState); 
        
        // restoreState reads this key, so a rotation keeps the chosen sort order.
        outState.putInt("BUNDLE_LIST_SORT_OPTION_SELECTED", sortOrder);
    }
    
    /**
     * Links the adapter's swipe menu and this fragment's delete and edit callbacks to the new
     * listener. The refresh layout is also passed so scroll position can turn pull-to-refresh on
     * and off.
     */
    public void setupSwipeListener(){
    	swipeTouchListener = new SwipeTouchListener(getListView());
    	notesAdapter.setMenuActionCallbacks(this);
    	notesAdapter.setSwipeMenuListener(swipeTouchListener);
    	swipeTouchListener.setSwipeMenu(notesAdapter.getSwipeMenu());
    	swipeTouchListener.setRefreshLayout(swipeRefreshLayout);
    }
    
    public boolean isInActionMode() {
    	return activeActionMode != null;
    }
    
    public void disableSwipe() {
    	swipeTouchListener.disableSwiping();
    }
    
    /**
     * Clears the checked rows and ends any action mode. When called from onDestroyActionMode the
     * mode is already cleared, so endSelection does nothing.
     */
    public void reloadAfterChange() {
    	notesAdapter.clearSelection();
    	if (isInActionMode()) {
    		endSelection();
    	}
    }
    
    /**
     * Starts a sync of the notes for every account.
     */
    public final void refreshNotes() {
    	Account[] accounts = AccountUtils.getAccounts(notesActivity);
        FileLogger.logDebug(TAG, "Refreshing notes for " + accounts.length + " accounts");
        // The spinner shows only when the network is available, but syncs are started for every
        // account either way.
        if(NetworkUtils.isNetworkAvailable(getActivity(), true)) {
        	notesActivity.showRefreshing();
        } else {
        	notesActivity.hideRefreshing();
        }
        
        final String authority = NotesContract.Notes.CONTENT_URI.getAuthority();
        // One thread per account; for example, three accounts start three threads that run at the
        // same time.
        for (int i = 0; i < accounts.length; i++) {
            if (FileLogger.isVerboseEnabled()) {
                FileLogger.logDebug(TAG, "Refreshing tasks for: " + accounts[i]);
            }
            final Account account = accounts[i];
            new Thread(new Runnable() {
				@Override
				public void run() {
					ContentProviderClient provider = null;
					try {
						Bundle bundle = new Bundle();                            
						// Each thread gets its own provider client and releases it in finally,
						// even if the sync throws.
						provider = notesActivity.getContentResolver().acquireContentProviderClient(authority);
						ContentSync.performSync(notesActivity, account, bundle, authority, provider, null);
					} catch (Exception e) {
						FileLogger.logError(getLogTag(), e, "Got exception when refreshing notes");
					} finally {
						if (provider != null) {
							provider.release();
						}
					}
				}
            }).start();
            
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets every touch go on to the list's normal handling.
		return false;
	}
	
	  

	private class ActionModeCallback implements ActionMode.Callback {
		 
	    private MenuItem markDeleteItem;
	   
	    /**
	     * Set to false by endSelection.
	     */
	    private boolean keepSelection = true;
		@Override
		public boolean onActionItemClicked(ActionMode cab, MenuItem item) {
			
			 // Any action item clears the selection and ends the mode afterwards. Only mark_delete
			 // deletes the checked ids first.
			 Set<Long> checkedIds = getAdapterOf(NotesListFragment.this).getCheckedIds();
			 
		        if (item.getItemId() == ViewIds5.mark_delete) {
		            deleteNotes(CollectionUtils.toLongArray(checkedIds));
		        } 
		        reloadAfterChange();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			 // Clearing the stored mode makes isInActionMode false again before the selection is
			 // cleared and swiping is turned back on.
			 setActionModeOf(NotesListFragment.this,null);
			 getNotesActivityOf(NotesListFragment.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		        
			 reloadAfterChange(); 
			 if (swipeTouchListener != null) {
				 enableSwipe();
			 }
		}

		@Override
		public boolean onCreateActionMode(ActionMode cab, Menu menu) {
			
			// Storing the mode here marks the fragment as in action mode. The drawer stays locked
			// closed and swiping is off until onDestroyActionMode.
			setActionModeOf(NotesListFragment.this,cab);
	        getNotesActivityOf(NotesListFragment.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	        
	        MenuInflater inflater = getActivity().getMenuInflater();
	        inflater.inflate(R.menu.notes_lists_menu_options_cab, menu);
	        markDeleteItem = menu.findItem(ViewIds5.mark_delete);

	        if (swipeTouchListener != null) {
	            disableSwipe();
	        }
	        return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// For example, three checked rows pass 3 both as the plural quantity and as the format
			// argument.
			int notesCount = getNoteCountOf(NotesListFragment.this);
	        String titleLabel = getActivity().getResources().getQuantityString(
	                R.plurals.notes_list_selected_notes_count, notesCount, notesCount);
	        getActionModeOf(NotesListFragment.this).setTitle(titleLabel);        
	        markDeleteItem.setVisible(true);
	        return true;
		}
		
	}
}
