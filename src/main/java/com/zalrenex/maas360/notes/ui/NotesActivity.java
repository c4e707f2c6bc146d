/*
 * Shows a notes list and a note detail view, either side by side or swapped in one container,
 * depending on the use_two_pane_notes resource. Two fields drive the screen: folderId
 * (NULL_FOLDER_ID means all notes) and noteId (NULL_NOTE_ID means no note). refreshDetailView
 * turns them into fragment transactions, and invalidateOptionsMenu makes onPrepareOptionsMenu hide
 * menu items to match. The nested NavigationDrawerFragment loads folders through a cursor loader,
 * groups them by account email and calls selectFolder when one is tapped. noteId, folderId and
 * folderName are saved in onSaveInstanceState and read back in callSuperOnCreate.
 */
package com.zalrenex.maas360.notes.ui;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseListFragment;
import unnamed.Colors;
import unnamed.DrawableIds3;
import unnamed.DrawerItem;
import unnamed.EmailAccount;
import unnamed.FolderGroup;
import unnamed.GalService;
import unnamed.NavigationButtons;
import unnamed.NoteInfoFragment;
import unnamed.NotesCursorLoader;
import unnamed.NotesSyncReceiver;
import unnamed.SdkActivity;
import unnamed.SourcedMergeCursor;
import unnamed.PluralIds;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.loader.content.Loader;
import unnamed.ViewIds5;

/**
 * Activity to display notes grouped by folder
 */

public class NotesActivity extends SdkActivity implements NotesListFragment.NoteSelectListener
{
	private static final String BUNDLE_KEY_FOLDER_NAME = "BUNDLE_KEY_FOLDER_NAME";
	private static final String BUNDLE_KEY_NOTES_ID = "BUNDLE_KEY_NOTES_ID";
	private static final String BUNDLE_KEY_FOLDER_ID = "BUNDLE_KEY_FOLDER_ID";
	/**
	 * Marks that no note is selected; onBackPressed compares noteId against the literal -1, which
	 * is the same value.
	 */
	private static final long NULL_NOTE_ID = -1;
	/**
	 * Marks the all-notes view; the drawer's synthetic all-notes entry uses this id, so the
	 * highlight check and the folder-found check both match it.
	 */
	private static final long NULL_FOLDER_ID = -10;

	/**
	 * When set, refreshDetailView shows a detail fragment; in single-pane mode it also decides
	 * whether back returns to the list.
	 */
	public long noteId = NULL_NOTE_ID;
	/**
	 * Read from a boolean resource in callSuperOnCreate and never changed afterwards.
	 */
	public boolean twoPane = false;
	public NotesSyncReceiver notesHelper;
	public String folderName;
	public long folderId = NULL_FOLDER_ID;
	public FragmentManager fragmentManager;
	/**
	 * Set by showDetailFragment; showListFragment removes it and resets it to null.
	 */
	public NoteInfoFragment detailFragment = null;
	public NotesListFragment listFragment = null;
	public ActionBarDrawerToggle drawerToggle;
	public ImageButton fabNewNotes;
	public NavigationDrawerFragment navigationDrawerFragment;
	/**
	 * Snapshot of list selections taken by startDeleteSelection; finishDeleteSelection subtracts
	 * it from the current selection and then clears it.
	 */
	public List<Long> selectedNoteIds = new ArrayList<Long>();
	/**
	 * Supplied later by the list through setSwipeRefresh, so it is null until then and the refresh
	 * methods check it.
	 */
	public SwipeRefreshLayout swipeRefresh;
	
	public ActionBar actionBar;
	public Toolbar toolbar;
	public DrawerLayout drawerLayout;
	
	
	/**
	 * Handles the Up Navigation button of the Action Bar to ensure follow the same behavior as the android
	 * back button
	 */
	@Override
	public void onBackPressed() {
	    // In single-pane mode with a note open, back returns to the list instead of leaving.
	    // noteId must be reset before refreshDetailView, otherwise it would rebuild the detail
	    // view. Showing the fab again undoes the hide in onNoteSelected.
	    if ((detailFragment != null || noteId != -1) && !twoPane){
	    	noteId = -1;
	    	refreshDetailView();
	    	setTitle(folderName);
	    	enableBackNavigation();
	        invalidateOptionsMenu();
	        fabNewNotes.setVisibility(View.VISIBLE);
	    } else if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
	        drawerLayout.closeDrawer(GravityCompat.START);
	    } else {
	        super.onBackPressed();
	    }
	}

	/**
	 * Builds the toolbar, drawer toggle and fab, and picks single or two-pane mode. It either
	 * restores the folder and note from saved state or shows the all-notes list on a first start.
	 */
	@Override
	public void callSuperOnCreate(Bundle savedInstanceState) {
		super.callSuperOnCreate(savedInstanceState);
		
		setContentView(R.layout.notes_activity);
		
		toolbar = (Toolbar) findViewById(ViewIds5.maas_common_toolbar);
		setSupportActionBar(toolbar);
		
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just
        // before.
        actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);	
		
        drawerLayout = (DrawerLayout) this.findViewById(ViewIds5.drawer_layout);
        
        // The toggle ties the toolbar navigation icon to the drawer and supplies the two
        // accessibility strings.
        drawerToggle = new ActionBarDrawerToggle(
        	/** host Activity */
        	this,   
            /* DrawerLayout object */
            drawerLayout,  
            toolbar, 
            /* "open drawer" description for accessibility */
            R.string.open_navigation_drawer, 
            /* "close drawer" description for accessibility */
            R.string.close_navigation_drawer 
         );

        // syncState matches the indicator to the drawer's current open state, and registering the
        // toggle as listener keeps it in step with later opens and closes.
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
        
		boolean isTablet = getResources().getBoolean(R.bool.use_two_pane_notes);
		twoPane = isTablet;

		// Registered a few steps below and unregistered in callSuperOnDestroy.
		notesHelper = new NotesSyncReceiver(NotesActivity.this);
		fragmentManager = getSupportFragmentManager();
		
		if(savedInstanceState != null)
		{
			// On recreation only the ids and title come back; detailFragment and listFragment stay
			// null on this path.
			noteId = savedInstanceState.getLong(BUNDLE_KEY_NOTES_ID, NULL_NOTE_ID);
			folderId = savedInstanceState.getLong(BUNDLE_KEY_FOLDER_ID, NULL_FOLDER_ID);
			folderName = savedInstanceState.getString(BUNDLE_KEY_FOLDER_NAME, getString(R.string.all_notes));
			setTitle(folderName);
		}
		else
		{
			// On a first start noteId is still NULL_NOTE_ID, so refreshDetailView only creates the
			// list for the all-notes folder.
			folderName = getResources().getString(R.string.all_notes);
			
			refreshDetailView();
		}
		
		setTitle(folderName);
		
		notesHelper.register();
		
		// Runs only on a first creation, not when the activity is recreated with saved state.
		if(savedInstanceState == null) {
			GalService.onAccountOpened(NotesActivity.this, NULL_NOTE_ID);
		}
		
		fabNewNotes = (ImageButton) findViewById(ViewIds5.fab_new_notes);
		
		fabNewNotes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotesActivity.this, EditNotesActivity.class);
				// NULL_FOLDER_ID is the "All notes" view. The editor gets a folder id only
				// when a specific folder is selected.
				if(getFolderId(NotesActivity.this) != NULL_FOLDER_ID)
					intent.putExtra(BUNDLE_KEY_FOLDER_ID, getFolderId(NotesActivity.this));
				startActivity(intent);
			}
		});	
	}

	/**
	 * All items are inflated here; onPrepareOptionsMenu hides the ones that do not fit the current
	 * state.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.notes_list_menu, menu);
		
		return true;
	}
	
	/**
	 * Each call builds a fresh list fragment for the current folderId. In two-pane mode it goes in
	 * the list placeholder; otherwise it takes the shared placeholder. It always removes the
	 * detail fragment, so callers that want a note shown must call showDetailFragment afterwards.
	 */
	public void showListFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		listFragment = NotesListFragment.newInstance(folderId);
		
		if(twoPane) {
			invalidateOptionsMenu();
			transaction.replace(ViewIds5.fragment_placeholder_notes_lists, listFragment);
		} else {
			transaction.replace(ViewIds5.fragment_placeholder, listFragment);
		}
			
		if(detailFragment != null) {
			transaction.remove(detailFragment);
			detailFragment = null;
		}
		// commitAllowingStateLoss does not throw when called after state has been saved, and
		// executePendingTransactions applies the change right away so the next transaction starts
		// from it.
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * With no note selected it only removes any existing detail. Otherwise it creates a new detail
	 * fragment for noteId; in single-pane mode that fragment replaces the list in the shared
	 * placeholder.
	 */
	public void showDetailFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(noteId == NULL_NOTE_ID) {
			if(detailFragment != null) {
				transaction.remove(detailFragment);
			}
		} else {
			detailFragment = NoteInfoFragment.newInstance(getBaseContext(), noteId);
			
			if(twoPane) {
				invalidateOptionsMenu();
				transaction.replace(ViewIds5.fragment_placeholder_notes_info, detailFragment);
			} else {
				transaction.replace(ViewIds5.fragment_placeholder, detailFragment);
			}
		}
		
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	public boolean isTwoPane() {
		return twoPane;
	}
	
	public void setDrawerLockMode(int lockMode) {
		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(lockMode);
		}
	}
	
	/**
	 * Does nothing when the folder is unchanged, so tapping the current folder only closes the
	 * drawer. Example: folder 5 with note 12 open, then folder 7 is picked: noteId becomes -1, the
	 * detail is removed, and refreshDetailView builds a list for folder 7.
	 */
	public void selectFolder(long folderId, String folderName) {
		if(this.folderId != folderId) {
			noteId = NULL_NOTE_ID;
			this.folderId = folderId;
			this.folderName = folderName;

			clearDetailFragment();
			
			refreshDetailView();

			setTitle(this.folderName);
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Removes the detail only while no note is selected; with a note selected it commits an empty
	 * transaction.
	 */
	public void clearDetailFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(noteId == NULL_NOTE_ID) {
			if(detailFragment != null) {
				transaction.remove(detailFragment);
			}
		}
		
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
	
	public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
		this.swipeRefresh = swipeRefresh;
	}
	
	/**
	 * Shows the drawer indicator, unlocks the drawer and hides the title; onBackPressed calls it
	 * when returning to the list.
	 */
	public void enableBackNavigation() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		if(drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
		
		if(drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	/**
	 * Disables the drawer indicator and locks the drawer closed while a single note is shown in
	 * single-pane mode, with the title visible.
	 */
	public void enableNavigationDrawer() {
		if(drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(false);
		}
		
		if(drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
				
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indicator state is checked at click time: while it is disabled the
				// navigation icon acts as back, and once re-enabled it opens the drawer.
				if(getDrawerToggle(NotesActivity.this).isDrawerIndicatorEnabled()) {
					getDrawerLayout(NotesActivity.this).openDrawer(GravityCompat.START);
				} else {
					onBackPressed();
				}
			}
		});
	}
	
	/**
	 * Note selected in two-pane mode: new list, then detail, because showListFragment drops the
	 * detail. Note selected in single-pane mode: detail only, replacing the list. No note: list
	 * only.
	 */
	public void refreshDetailView() {
		if(noteId != NULL_NOTE_ID) {
			if(twoPane) {
				showListFragment();
			}
			showDetailFragment();
		} else {
			showListFragment();
		}
	}
	
	public void showRefreshing() {
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(true);
		}
	}

	/**
	 * Shows the selected note in the details panel
	 */
	@Override
	public void onNoteSelected(long id)
	{	
		// In two-pane mode, picking the note already shown is ignored instead of rebuilding its
		// detail. In single-pane mode the fab is hidden and the navigation icon is switched to
		// back behaviour first.
		if(twoPane) {
			if(noteId == id) 
				return;
		}
		else {
			fabNewNotes.setVisibility(View.GONE);
			
			enableNavigationDrawer();
		}	
		
		noteId = id;

		showDetailFragment();
		invalidateOptionsMenu();
	}
	
	
	/**
	 * Save the current note ID to survive instance destroy
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These three values are the ones callSuperOnCreate reads back; the sort option is stored
		// under a key this class does not read.
		outState.putLong(BUNDLE_KEY_NOTES_ID, noteId);
		outState.putLong(BUNDLE_KEY_FOLDER_ID, folderId);
		outState.putString(BUNDLE_KEY_FOLDER_NAME, folderName); 
		
		if(listFragment != null)
			outState.putInt("BUNDLE_LIST_SORT_OPTION_SELECTED", listFragment.getSortOrder());
	}

	@Override
	public void onPostResume()
	{
		// Every resume swaps the drawer fragment for a new instance, removing any existing one
		// first, including one restored by the fragment manager. Each new instance starts its own
		// folder loader in onActivityCreated.
		super.onPostResume();
		
		FragmentManager fm = getSupportFragmentManager();

		if(navigationDrawerFragment == null && fm.findFragmentById(ViewIds5.navigation_drawer) instanceof NavigationDrawerFragment)
			navigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(ViewIds5.navigation_drawer);
		if(navigationDrawerFragment != null) 
			fm.beginTransaction().remove(navigationDrawerFragment).commit();

		navigationDrawerFragment = new NavigationDrawerFragment();
		
		fm.beginTransaction()
			.add(ViewIds5.navigation_drawer, navigationDrawerFragment)
			.commit();
	
		// Re-applies back-style navigation when the activity resumes with a single-pane note open.
		if(noteId != NULL_NOTE_ID && !twoPane) {
			enableNavigationDrawer();
		}
	}
	
	/**
	 * Unregister receiver as the screen gets destroyed
	 */
	@Override
	public void callSuperOnDestroy() 
	{
		// The receiver registered during creation is unregistered before the superclass teardown
		// runs.
		if(notesHelper != null)
			notesHelper.unregister();

		super.callSuperOnDestroy();
	}
	
	
	/**
	 * Populates the options/menu items of action bar
	 */
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		// Single pane with a note: hide sort. Single pane with no note: hide edit and delete.
		// Two-pane with no note: hide edit and delete. Two-pane with a note: everything stays
		// visible. Each findItem expects its id in notes_list_menu.
		super.onPrepareOptionsMenu(menu);
		
		if(!twoPane) {
			if(noteId != NULL_NOTE_ID)
			{
				MenuItem item = menu.findItem(ViewIds5.notes_menu_sort_by);
				item.setVisible(false);
			}
			else
			{
				MenuItem itemEdit = menu.findItem(ViewIds5.notes_menu_edit);
				itemEdit.setVisible(false);
	
				MenuItem itemDelete = menu.findItem(ViewIds5.notes_menu_delete);
				itemDelete.setVisible(false);
			}
		} else {
			if(noteId == NULL_NOTE_ID) {
				MenuItem itemEdit = menu.findItem(ViewIds5.notes_menu_edit);
				itemEdit.setVisible(false);
	
				MenuItem itemDelete = menu.findItem(ViewIds5.notes_menu_delete);
				itemDelete.setVisible(false);
			}
		}
		
		return true;
	}
	
	/**
	 * In two-pane mode the selection is cleared and only the list remains. In single-pane mode
	 * onBackPressed does the same and also restores the drawer and fab.
	 */
	public void clearNoteSelection() {
		if(twoPane) {
			noteId = NULL_NOTE_ID;
			refreshDetailView();
			invalidateOptionsMenu();
		} else {
			onBackPressed();
		}
	}
	
	public final void closeDrawer() {
		// Relies on drawerLayout having been set during creation; unlike setDrawerLockMode, there
		// is no null check here.
		drawerLayout.closeDrawers();
	}
	
	/**
	 * After a delete reload, it moves the detail to a note that is still selected. Example:
	 * snapshot [3], list now reports [3, 8], active note 9. The active note was not in the
	 * selection; [8] remains and lacks 9, so the detail switches to 8 and 8 is checked. If the
	 * remaining list is empty or holds the active note, the detail is left alone.
	 */
	public void finishDeleteSelection() {
		if(twoPane && listFragment != null) {
				long currentSelectedId = listFragment.getActiveNoteId();
				List<Long> selectedIds = listFragment.getSelectedNoteIds();
				boolean shouldChangeDetailView = selectedIds.contains(currentSelectedId);
				// Removes the snapshot ids from the list returned by the list fragment.
				selectedIds.removeAll(selectedNoteIds);
				
				if(selectedIds.size() > 0 && !selectedIds.contains(currentSelectedId)){
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					if(detailFragment != null) {
						transaction.remove(detailFragment);
					}
					
					transaction.commitAllowingStateLoss();
					fragmentManager.executePendingTransactions();
					
					if(shouldChangeDetailView) {
						noteId = currentSelectedId;
					} else {
						noteId = selectedIds.get(0);
					}
		
					showDetailFragment();
					
					listFragment.checkNote(noteId);
				}
				
				selectedNoteIds.clear();
		}
	}
	
	/**
	 * Only acts in two-pane mode with a list present; it adds to the snapshot, which
	 * finishDeleteSelection clears.
	 */
	public void startDeleteSelection() {
		if(twoPane && listFragment != null) {
			List<Long> selectedIds = listFragment.getSelectedNoteIds();
			selectedNoteIds.addAll(selectedIds);
			listFragment.reloadNotes();
		}
	}
	
	public void hideRefreshing() {
		if(swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Builds a new list each call holding only the localized mark_delete label.
	 */
	@Override
	public List<String> getActionModeWhitelistedActions() {
		List<String> actions = new ArrayList<String>();
		String markDeleteString = getString(R.string.mark_delete);
		actions.add(markDeleteString);
		return actions;
	};
	
    /**
     * Fragment used for managing interactions for and presentation of a navigation drawer.
     */
    public static class NavigationDrawerFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Set in onAttach; used to create the loader, read the current folder and report folder
         * picks.
         */
        public NotesActivity activity;
        /**
         * Replaced as a whole on each load; the adapter reads it through getItems, so replacing it
         * and then notifying is enough to redraw.
         */
        public List<DrawerItem> folderItems = new ArrayList<DrawerItem>();
        public BaseAdapter adapter;

        public static NotesActivity getActivity(NavigationDrawerFragment fragment) {
        	return fragment.activity;
        }

        public static BaseAdapter getAdapter(NavigationDrawerFragment fragment) {
        	return fragment.adapter;
        }

        public static List getItems(NavigationDrawerFragment fragment) {
        	return fragment.folderItems;
        }
        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        	// The list position counts the NavigationButtons header, so it is shifted to an
        	// adapter index. With one header, position 3 maps to item 2.
        	int listPosition = position - l.getHeaderViewsCount();
        	
        	DrawerItem item = (DrawerItem) adapter.getItem(listPosition);
        	item.onItemClick(v, listPosition);
        }

		/**
		 * Builds the drawer rows: a title row, the all-notes entry, then one FolderItem per cursor
		 * row. Row columns are 0 id, 1 name, 2 all-notes flag (1 means set) and 3 account id. The
		 * cursor must be a SourcedMergeCursor.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
            
            SourcedMergeCursor mergeCursor = (SourcedMergeCursor) cursor;
            
            items.add(new HeaderItem(getString(R.string.nav_menu_header)));
            items.add(new FolderItem(NULL_FOLDER_ID, getString(R.string.all_notes), false));

            List<FolderGroup> folderGroups = new ArrayList<FolderGroup>();
            
            boolean hasReserved = false;
            
            // Rewinds first, because a cursor handed over again may already have been read to its
            // end.
            mergeCursor.moveToPosition(-1);
            while (mergeCursor.moveToNext()) {
            	FolderItem folderItem = new FolderItem(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1);
            	long accountId = cursor.getLong(3);
            	
            	String emailAddress = null;
            	// The email comes from the source whose id matches; with no match it stays null,
            	// and with several matches the last one is used.
            	for(EmailAccount account : mergeCursor.sources) {
            		if(account.id == accountId) {
            			emailAddress = account.emailAddress;
            		}
            	}
            	
            	FolderGroup folderGroup = new FolderGroup(emailAddress, EmailAccount.hasDelegateWithEmail(emailAddress, mergeCursor.sources), EmailAccount.hasReservedAccountWithEmail(emailAddress, mergeCursor.sources));
            	if(folderGroup.hasReserved)
            		hasReserved = true;
            	
            	// Grouping relies on FolderGroup's equals through indexOf. A repeat group is
            	// swapped for the stored instance, so its folders collect in one place.
            	int groupIndex = folderGroups.indexOf(folderGroup);
            	
            	if(groupIndex == -1) {
            		folderGroups.add(folderGroup);
            	} else {
            		folderGroup = folderGroups.get(groupIndex);
            	}
            	
            	folderGroup.folders.add(folderItem);
            }
            
            FolderGroup.finalizeGroups(folderGroups);
            
            for(FolderGroup group : folderGroups) {
            	// Section titles are skipped only when a reserved account exists and there is a
            	// single group. Two groups always get both titles.
            	if(!hasReserved || folderGroups.size() > 1)
            		items.add(new SectionItem(group.email));
	            for(FolderItem folderItem : (List<FolderItem>) (List) group.folders) {
	            	items.add(folderItem);
	            }
            }
            
            // Assigned before the folder check and the notify call, so both see the new rows.
            folderItems = items;
            boolean folderFound = false;
            for(DrawerItem item : items) {
            	if(item instanceof FolderItem) {
            		FolderItem folderItem = (FolderItem) item;
            		if(FolderItem.getFolderId(folderItem) == NotesActivity.getFolderId(activity)) {
            			folderFound = true;
	            		break;
            		}
            	}	
            }
            
            // fall back to all notes when the selected folder is no longer listed
            if(!folderFound)
		    	activity.selectFolder(NULL_FOLDER_ID, getString(R.string.all_notes));
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if(adapter != null)
				adapter.notifyDataSetChanged();			
		}
		
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			
			// Builds the adapter over folderItems, adds the navigation buttons as a non-selectable
			// header and then starts loader 0.
			getListView().setDivider(null);
			
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(ViewIds5.drawer_layout);
            adapter =      new BaseAdapter() {
                    @Override
                    public int getCount() {
                            return getItems(NavigationDrawerFragment.this).size();
                    }
                    @Override
                    public Object getItem(int position) {
                            return getItems(NavigationDrawerFragment.this).get(position);
                    }
                    @Override
                    public long getItemId(int position) {
                            // Ids are just positions, so they change whenever a reload reorders
                            // the rows.
                            return position;
                    }
                    @Override
                    public View getView(int position, View v, ViewGroup parent) {
                            // Each DrawerItem inflates and binds its own view, so titles, section
                            // rows and folders each use their own layout.
                            DrawerItem item = (DrawerItem) getAdapter(NavigationDrawerFragment.this).getItem(position);
                            View view = item.inflateView(getActivity(NavigationDrawerFragment.this).getLayoutInflater(), v, parent);
                            item.bindView(view, position);
                            return view;
                    }
            };
            
            NavigationButtons navButtons = new NavigationButtons(activity, "com.zalrenex.maas360.android.APP_NOTES", drawerLayout);
            getListView().addHeaderView(navButtons, null, false);
            setListAdapter(adapter);
            
			getLoaderManager().initLoader(0, savedInstanceState, this);
		}

		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);

			// The cast makes this fragment usable only inside NotesActivity.
			this.activity = (NotesActivity) activity;
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The loader arguments are ignored; every loader reads through the activity.
			return new NotesCursorLoader(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
        /**
         * Account email title between folder groups. It takes no clicks and may show a null title
         * when no account matched.
         */
        public class SectionItem extends DrawerItem {
        	public String title;
        	public SectionItem(String title) {
        		this.title = title;
        	}
        	
            @Override
            public void bindView(View view, int position) {
    			TextView titleText = (TextView) view.findViewById(ViewIds5.action_name);
    			titleText.setText(title);
            }

            @Override
            public int getLayoutId() {
                return R.layout.drawer_list_section_title;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public void onItemClick(View v, int position) {
            }
        }
        
        /**
         * The drawer's top title row; it takes no clicks.
         */
        public class HeaderItem extends DrawerItem {
        	public String title;
        	public HeaderItem(String title) {
        		this.title = title;
        	}
        	
            @Override
            public void bindView(View view, int position) {
    			TextView titleText = (TextView) view.findViewById(ViewIds5.action_name);
    			titleText.setText(title);
            }

            @Override
            public int getLayoutId() {
                return R.layout.notes_drawer_header_item;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public void onItemClick(View v, int position) {
            }
        }

        /**
         * A folder row. The isAllNotes flag comes from cursor column 2 and only changes the name
         * shown.
         */
        public class FolderItem extends DrawerItem {
        	public long folderId;
        	public String folderName;
        	public boolean isAllNotes;

        	public FolderItem(long folderId, String folderName, boolean isAllNotes) {
        		this.folderId = folderId;
        		this.folderName = folderName;
        		this.isAllNotes = isAllNotes;
        	}

        	public static long getFolderId(FolderItem folderItem) {
        		return folderItem.folderId;
			}
        	
            @Override
            public void bindView(View view, int position) {
            	// Highlights the row whose folderId equals the activity's current folder; a folder
            	// change needs notifyDataSetChanged to move the highlight.
            	ImageView actionIcon = (ImageView) view.findViewById(ViewIds5.action_icon);
            	TextView nameView = (TextView) view.findViewById(ViewIds5.action_name);
            	LinearLayout nameLayout = (LinearLayout) view.findViewById(ViewIds5.name_icon_layout);

            	if(folderId == NotesActivity.getFolderId(getActivity(NavigationDrawerFragment.this))) {
					actionIcon.setImageResource(DrawableIds3.folder_highlighted_notes);
					nameView.setTextColor(getResources().getColor(Colors.primary_dark_material_light));
					nameLayout.setBackgroundDrawable(getResources().getDrawable(DrawableIds3.button_background_highlighted));
            	} else {
            		actionIcon.setImageResource(DrawableIds3.folder);
            		nameView.setTextColor(getResources().getColor(Colors.abc_primary_text_material_light));
            		nameLayout.setBackgroundDrawable(getResources().getDrawable(DrawableIds3.button_background_white));
            	}
            	
            	nameView.setText(getDisplayName());
            }

            @Override
            public int getLayoutId() {
                return R.layout.notes_drawer_item;
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void onItemClick(View v, int position) {
            	// Passes the shown name so the title bar matches the drawer label, then refreshes
            	// the adapter to move the highlight.
            	String displayName = getDisplayName();
                getActivity(NavigationDrawerFragment.this).selectFolder(folderId, displayName);
                closeDrawerFromFragment(getActivity(NavigationDrawerFragment.this));
                if(getAdapter(NavigationDrawerFragment.this) != null)
                	getAdapter(NavigationDrawerFragment.this).notifyDataSetChanged();
            }
            
            /**
             * The synthetic all-notes entry has the flag false, so it shows the all_notes string
             * it was built with.
             */
            public final String getDisplayName() {
            	if(isAllNotes) {
            		return getString(R.string.notes_folder_name);
            	}
            	
            	return folderName;
            	
            }
        }
    }
    
    /**
     * Static accessors used by the anonymous listeners and the nested fragment to reach the
     * activity's fields.
     */
    public static ActionBarDrawerToggle getDrawerToggle(NotesActivity activity) {
    	return activity.drawerToggle;
    }
    
    public static DrawerLayout getDrawerLayout(NotesActivity activity) {
    	return activity.drawerLayout;
    }
    
    public static long getFolderId(NotesActivity activity) {
    	return activity.folderId;
    }
    
    public static void closeDrawerFromFragment(NotesActivity activity) {
    	activity.closeDrawer();
    }
}
