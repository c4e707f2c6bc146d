/*
 * Shows the browsable contact list with a profile header, an account-filter header and a search
 * mode that can widen a local contact search to a server search. onViewCreated builds the header
 * views and wires the filter header, the global-search check box and the scroll listener. The
 * overrides updateCountsFromCursor and onLoadFinished then fill the count texts and the
 * empty-state view. Search state lives in isSearchActive, lastSearchQuery, globalSearchEnabled and
 * the two result counts, which setSearchState, clearSearchState, performSearch and
 * onServerSearchFinished keep in step. When the filter type is -4 and the named package is
 * enabled, a background loader gathers presence for starred contacts and hands it to the adapter,
 * along with the static favoriteContactEmails map.
 */
package com.zalrenex.maas360.android.control.contacts.ui.list;

import androidx.loader.app.LoaderManager;

import org.apache.commons.lang3.StringUtils;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import unnamed.AbstractCursorLoader;
import unnamed.AccountFilterHelper;
import unnamed.AccountSource;
import unnamed.AccountState;
import unnamed.BackgroundLoader;
import unnamed.BoolResourceIds;
import unnamed.CollectionUtils;
import unnamed.ContactsContract2;
import unnamed.ContactGroupSync;
import unnamed.ContactListAdapter;
import unnamed.ContactListFragmentBase;
import unnamed.ContactLookup;
import androidx.loader.content.Loader;
import unnamed.DefaultContactListAdapter;
import unnamed.DocumentTypes;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.HeaderCursorLoader;
import unnamed.PackageUtil;
import unnamed.SdkActivator;
import unnamed.PluralIds2;
import unnamed.ViewIds;

public class DefaultContactBrowseListFragment extends ContactListFragmentBase {

	/**
	 * Opens the account filter picker with request code 1, which is the code onActivityResult
	 * matches to pass the chosen filter back to AccountFilterHelper.
	 */
	public class ContactPickerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AccountFilterHelper.startFilterActivity(DefaultContactBrowseListFragment.this, 1, getFilter());
		}
	}

    /**
     * Loads, off the main thread, a map from lower-cased address to presence status for the
     * starred contacts. As a side effect it replaces the static favoriteContactEmails map, which
     * holds each starred contact's id and its addresses.
     */
    public static class PresenceLoader extends BackgroundLoader<HashMap<String, String>> {
        public PresenceLoader(Context context) {
            super(context);
        }

        @Override
        public HashMap<String, String> loadInBackground() {
            HashMap<String, String> presenceMap = new HashMap<String, String>();
            List<String> contactEmails = new ArrayList<String>();
            HashMap<String, ArrayList<String>> favorites = new HashMap<String, ArrayList<String>>();
            // Only starred rows are read; the entity iterator and the later presence cursor are
            // both closed in the finally block, even when the loop throws.
            EntityIterator iterator = ContactsContract2.RawContacts.newEntityIterator(getContext().getContentResolver().query(
                    ContactsContract2.ContactEntitiesContract.CONTENT_URI, null, "starred=1", null,
                    null));
            Cursor cursor = null;
            try {
                while (iterator.hasNext()) {
                    // Get entity information
                    String contactId = "";
                    Entity entity = iterator.next();
                    Iterator<Entity.NamedContentValues> namedContentValues = entity.getSubValues()
                            .iterator();
                    // Iterate over different sources within each entity 
                    while (namedContentValues.hasNext()) {
                        Entity.NamedContentValues namedContentValue = namedContentValues.next();
                        ContentValues contentValues = namedContentValue.values;
                        String mimeType = contentValues.getAsString("mimetype");
                        // First pass: only addresses that share the account's domain or count as
                        // internal go into contactEmails, which collects them across all starred
                        // contacts for one batched presence query. Each check calls
                        // getAccountDomain, which runs a new account query every time.
                        if (mimeType
                                .equals("vnd.android.cursor.item/vnd.maas360.email_v2")) {
                            String email = contentValues.getAsString("data1");
                            //Adding only the valid email address in batch for filtering using presence
                            if (CollectionUtils.isSameDomain(
                                    DefaultContactBrowseListFragment.getAccountDomain(getContext()), email,
                                    getContext()) || CollectionUtils.isInternalAddress(email, getContext())) {
                                contactEmails.add(email);
                            }
                        }
                    }
                    
                    // Iterate again over the different sources to get list of valid email address
                    ArrayList<String> emailAddressList = new ArrayList<String>();
                    Iterator<Entity.NamedContentValues> namedContentValuesIterator = entity.getSubValues()
                            .iterator();
                    while (namedContentValuesIterator.hasNext()) {
                        Entity.NamedContentValues namedContentValuesNext = namedContentValuesIterator.next();
                        ContentValues contentValuesNext = namedContentValuesNext.values;
                        String mimeType = contentValuesNext.getAsString("mimetype");
                        if (mimeType
                                .equals("vnd.android.cursor.item/vnd.maas360.email_v2")) {
                            String email = contentValuesNext.getAsString("data1");
                            emailAddressList.add(email.toLowerCase());
                        }
                        // The contact id is read from the entity values on each sub-value, so it
                        // is set only when the entity has at least one sub-value.
                        ContentValues entityValues = entity.getEntityValues();
                        contactId = entityValues.getAsString("contact_id");
                    }
                    // This local map is filled on the loader thread and then published to the static
                    // field, which is handed to the adapter in PresenceLoaderCallbacks.onLoadFinished.
                    // Entries are keyed by contact id and rebuilt on each load.
                    favorites.put(contactId, emailAddressList);
                }
                // The field is replaced whole rather than changed in place. If the loop throws
                // first, the previous map stays published.
                favoriteContactEmails = favorites;
                    Uri presenceUri = DocumentTypes.PresenceUris.presenceUri;
                    // The addresses are passed as selection arguments with no selection string;
                    // with no valid addresses the query receives an empty array.
                    String[] args = contactEmails.toArray(new String[contactEmails.size()]);
                    cursor = getContext().getContentResolver().query(presenceUri, null, null, args, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                String chatId = cursor.getString(0);
                                String status = cursor.getString(1);
                                cursor.moveToNext();
                                presenceMap.put(chatId.substring(4).toLowerCase(), status);
                            }
                        }
                    }
            } catch (Exception e) {
                // Any failure is only logged. The map built so far, possibly empty, is still
                // returned to onLoadFinished.
                FileLogger.logDebug(DefaultContactBrowseListFragment.getLogTag(),
                        "Exception in fetching the presence for the favorite contacts");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                iterator.close();
            }
            return presenceMap;
        }
    }
	
	//Fetch and display presence details in the background
    public class PresenceLoaderCallbacks implements LoaderManager.LoaderCallbacks<HashMap<String, String>>{
        @Override
        public void onLoadFinished(Loader<HashMap<String, String>> loader,
                final HashMap<String, String> presenceMap) {
            // The adapter's two maps are set independently, so a null presence result still lets
            // the favourites map reach the adapter.
            if (presenceMap != null) {
                getAdapter().setPresenceMap(presenceMap);
            }
            if (favoriteContactEmails != null) {
                getAdapter().setFavoriteContactEmails(favoriteContactEmails);
            }
        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, String>> loader) {
        }

        @Override
        public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
            // Each call to onCreateLoader builds a fresh PresenceLoader. loadPresenceIfStarred
            // forces a reload on every qualifying filter change.
            return new PresenceLoader(ccBccView);
        }

    }
    
	public static final String                      TAG                       = DefaultContactBrowseListFragment.class
	                                                                                  .getSimpleName();
	/**
	 * Static, so it is shared by every instance of this fragment; PresenceLoader overwrites it
	 * from its background thread on each load.
	 */
	public static HashMap<String, ArrayList<String>> favoriteContactEmails      = new HashMap<String, ArrayList<String>>();
	public View.OnClickListener                     accountFilterClickListener = new ContactPickerClickListener();
	public FrameLayout                              headerContainer;
	public FrameLayout                              profileButtonContainer;
	public View                                     accountFilterHeader;
	public TextView                                 emptyTextView;
	public View                                     searchHeaderView;
	public TextView                                 totalContactsText;
	public ProgressBar                              loadProgress;
	public RelativeLayout                           searchResultsHeader;
	public TextView                                 searchResultsCount;
	public RelativeLayout                           globalAddressSearchHeader;
	public CheckBox                                 globalAddressSearchCheckBox;
	/**
	 * The local and server row counts of the current search; their sum is what searchResultsCount
	 * displays, and resetCounts sets both back to zero.
	 */
	public int                                      serverResultCount, localResultCount;
	public TextView                                 globalSearchLoadingView;
	public Button                                   profileButton;
	public TextView                                 contactsCountView;
	public TextView                                 profileTitle;
	public View                                     profileHeaderView;
	public boolean                                  isSearchActive, globalSearchEnabled;
	public String                                   lastSearchQuery;

	/**
	 * These flags are set in the constructor, before any view exists, so the base class can read
	 * them when it builds the list.
	 */
	public DefaultContactBrowseListFragment() {
		setSectionHeaderDisplayEnabled(true);
		setPhotoLoaderEnabled(true);
		setPullToRefreshEnabled(true);
	}

	/**
	 * Must run before setSearchHeadersVisible, which uses headerContainer, profileHeaderView,
	 * contactsCountView, profileTitle and profileButtonContainer without null checks.
	 */
	public final void addHeaderViews(LayoutInflater inflater) {
		ListView listView = getListView();
		headerContainer = new FrameLayout(inflater.getContext());
		profileHeaderView = inflater.inflate(R.layout.user_profile_header, null, false);
		// Replaces the contactsCountView that onViewCreated looked up a moment earlier, so later
		// count texts go to the copy inside the profile header.
		contactsCountView = (TextView) profileHeaderView.findViewById(ViewIds.contacts_count);

		profileTitle = (TextView) profileHeaderView.findViewById(ViewIds.profile_title);
		profileTitle.setAllCaps(true);
		headerContainer.addView(profileHeaderView);
		// Each header is wrapped in a FrameLayout so the inner view's visibility can change while
		// the list keeps the same header rows. This one is added as not selectable; the profile
		// button container below is selectable.
		listView.addHeaderView(headerContainer, null, false);

		profileButtonContainer = new FrameLayout(inflater.getContext());
		profileButton = (Button) inflater.inflate(R.layout.user_profile_button, null, false);
		profileButtonContainer.addView(profileButton);
		listView.addHeaderView(profileButtonContainer, null, true);
		profileButton.setVisibility(View.GONE);

	}

	/**
	 * Enters search mode: it shows the results header, hides the browse header and records the
	 * query. When the view is rebuilt, onViewCreated calls it again to restore this state from
	 * isSearchActive and lastSearchQuery.
	 */
	public void setSearchState(boolean globalSearchEnabled, String lastSearchQuery) {
		if (searchResultsHeader != null) {
			searchResultsHeader.setVisibility(View.VISIBLE);
		}
		this.globalSearchEnabled = globalSearchEnabled;
		if (globalAddressSearchHeader != null) {
			updateGlobalSearchHeader(lastSearchQuery);
		}
		if (browseHeaderView != null) {
			browseHeaderView.setVisibility(View.GONE);
		}
		isSearchActive = true;
		this.lastSearchQuery = lastSearchQuery;

	}

	/**
	 * Leaves search mode and hides every search indicator. Emptying lastSearchQuery ensures that
	 * performSearch runs again for the next query, even when it repeats the last one.
	 */
	public void clearSearchState() {
		if (searchResultsHeader != null) {
			searchResultsHeader.setVisibility(View.GONE);
		}
		if (globalAddressSearchHeader != null) {
			globalAddressSearchHeader.setVisibility(View.GONE);
		}
		if (loadProgress != null) {
			loadProgress.setVisibility(View.GONE);
		}
		if (browseHeaderView != null) {
			browseHeaderView.setVisibility(View.VISIBLE);
		}
		lastSearchQuery = "";
		resetCounts();
		isSearchActive = false;
	}

	/**
	 * @see ContactListFragmentBase#onFilterChanged(AccountState)
	 */
	@Override
	public void onFilterChanged(AccountState account) {
		// Let the super class handle it first
		super.onFilterChanged(account);
		// The header is refreshed after the superclass has stored the new filter, because
		// updateAccountFilterHeader reads it back through getFilter().
		updateAccountFilterHeader();
		loadPresenceIfStarred(account);
	}

	public final void loadPresenceIfStarred(AccountState account) {
		// Type -4 is the type that updateCountsFromCursor labels as starred. Presence is loaded
		// only for that filter and only while the named package is enabled.
		if (account != null && account.type == -4
				&& (PackageUtil.isPackageEnabled(getContext(), SdkActivator.getMaaS360PackageName2())) ) {
			FileLogger.logInfo(TAG, "Filter type is starred and secure chat is enabled : load the presence task");
			// initLoader keeps an existing loader with id 1000 if there is one. forceLoad then
			// makes sure the data is fetched again each time this runs.
			getLoaderManager().initLoader(1000, null, new PresenceLoaderCallbacks()).forceLoad();
		}
	}

	/**
	 * @see android.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
		switch (requestCode) {
		// Request code 1 is the code ContactPickerClickListener uses when it opens the filter
		// picker.
		case 1:
			if (getActivity() != null) {
				AccountFilterHelper.handleFilterResult(AccountSource.getInstance(getActivity()),
						resultCode, result);
			} else {
				FileLogger.logError(TAG,
						"getActivity() returns null during Fragment#onActivityResult()");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @see ContactListFragmentBase#createDataLoader()
	 */
	@Override
	public AbstractCursorLoader createDataLoader() {
		// The same ccBccView object is passed as the Context to this loader, to the list adapter
		// and to PresenceLoader.
		return new HeaderCursorLoader(ccBccView);
	}

	/**
	 * @see ContactListFragmentBase#createListAdapter()
	 */
	@Override
	public ContactListAdapter createListAdapter() {
		DefaultContactListAdapter adapter = new DefaultContactListAdapter(ccBccView);
		adapter.setSectionHeaderDisplayEnabled(isSectionHeaderDisplayEnabled());
		// Whether photos show in the list comes from a boolean resource, so it can vary by device
		// configuration.
		adapter.setDisplayPhotos(getResources().getBoolean(
				BoolResourceIds.config_browse_list_show_images));
		return adapter;
	}

	/**
	 * @see ContactListFragmentBase#onCreateContentView(LayoutInflater, ViewGroup)
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.contact_list_content, null);
	}

	/**
	 * @see ContactListFragmentBase#onLoadFinished(Loader,
	 *      android.database.Cursor)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);

		// Pull-to-refresh is turned back on after every load; the block below switches it off only
		// while the empty-state text is showing.
		setPullToRefreshEnabled(true);

		emptyTextView.setVisibility(View.GONE);
		// The empty text appears only for loader 0 returning zero rows outside search mode. An
		// empty search result leaves the text hidden.
		if (cursor != null && cursor.getCount() < 1 && !isSearchMode()) {
			if (loader.getId() == 0) {
				emptyTextView.setVisibility(View.VISIBLE);
				setPullToRefreshEnabled(false);
			}
		}
	}

	/**
	 * @see ContactListFragmentBase#onViewCreated(android.view.LayoutInflater,
	 *      android.view.ViewGroup)
	 */
	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container) {
		super.onViewCreated(inflater, container);

		// account filter header
		accountFilterHeader = getView().findViewById(ViewIds.account_filter_header_container);
		emptyTextView = (TextView) getView().findViewById(ViewIds.emptyText);

		// Tapping the filter header starts the picker through ContactPickerClickListener.
		accountFilterHeader.setOnClickListener(accountFilterClickListener);

		contactsCountView = (TextView) getView().findViewById(ViewIds.contacts_count);
		// The profile header is added before the search header, so it sits above it in the list.
		// setSearchHeadersVisible(false) then hides it until it is needed.
		addHeaderViews(inflater);
		setSearchHeadersVisible(false);
		// custom search header for all contacts list
		ViewGroup fl = new FrameLayout(inflater.getContext());
		searchHeaderView = inflater.inflate(R.layout.search_header, null, false);
		fl.addView(searchHeaderView);
		getListView().addHeaderView(fl, null, false);

		// Runs after the search header exists, so refreshHeaders can hide it here.
		refreshHeaders();

		totalContactsText = (TextView) searchHeaderView.findViewById(ViewIds.totalContactsText);

		loadProgress = (ProgressBar) (getView().findViewById(ViewIds.load_progress));

		searchResultsHeader = (RelativeLayout) (getView()
				.findViewById(ViewIds.search_results_header));

		globalSearchLoadingView = (TextView) (getView()
				.findViewById(ViewIds.loading_view_for_global_search));

		globalAddressSearchHeader = (RelativeLayout) (getView()
				.findViewById(ViewIds.global_address_search_header));

		globalAddressSearchCheckBox = (CheckBox) (getView()
				.findViewById(ViewIds.global_address_search_check_box));
		// Always set search on server mode as OFF
		globalAddressSearchCheckBox.setChecked(false);

		globalAddressSearchCheckBox
				.setOnCheckedChangeListener((buttonView, isChecked) -> onGlobalSearchToggled(buttonView, isChecked));

		searchResultsCount = (TextView) (getView().findViewById(ViewIds.search_results_count));

		ccRecipients.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Pull-to-refresh is enabled only while the first list row is at the top and the
				// filter type is not -8; every scroll callback re-evaluates this.
				ccRecipients.setEnabled(firstVisibleItem == 0
						&& getFilter().type != -8);
			}
		});

		// Restores search mode after the view is recreated. A directory search mode of 1 is
		// treated as global search being enabled.
		if (isSearchActive) {
			setSearchState(getDirectorySearchMode() == 1, lastSearchQuery);
		}
	}

	/**
	 * @see ContactListFragmentBase#onListItemClick(int, long)
	 */
	@Override
	public void onListItemClick(int position, long id) {
		// The row is handled as a directory lookup result, a contact group or a plain contact.
		// Each of the first two builds a Bundle for viewContact, while a plain contact passes a
		// URI, so only one of the two arguments is non-null.
		Cursor cursor = (Cursor) getAdapter().getItem(position);
		Bundle args = null;
		Uri uri = null;
		if (ContactLookup.hasProjection(cursor)) {
			String displayName = cursor
					.getString(cursor.getColumnIndex("displayName"));
			String email = cursor.getString(cursor.getColumnIndex("email"));
			long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
			args = new Bundle();
			args.putString("display_name", displayName);
			args.putString("email", email);
			args.putLong("contact_id", contactId);
		} else if (ContactGroupSync.hasGroupColumns(cursor)) {
			args = new Bundle();
			long groupId = cursor.getLong(cursor.getColumnIndex(
					"_id"));
			args.putLong("group_id", groupId);
		} else {
			uri = getAdapter().getContactUri(position);

			// A row with no contact URI is ignored and nothing is opened.
			if (uri == null) {
				return;
			}
		}
		viewContact(uri, args);
	}

	/**
	 * @see ContactListFragmentBase#onVisibilityChanged(boolean)
	 */
	@Override	
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);

		refreshHeaders();
		// Counts are cleared when the list is hidden, so a stale search total is not shown when it
		// reappears.
		if(!visible){
			resetCounts();
		}
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return ccRecipients;
	}

	/**
	 * The search header is always hidden here; only updateCountsFromCursor shows it, and only when
	 * a non-empty query has no results.
	 */
	public final void refreshHeaders() {
		// If search is inactive then it should be visible only for the browse
		// list else it should not be visible.
		if (contactsCountView != null) {
			contactsCountView.setVisibility(isSearchMode() ? View.GONE : View.VISIBLE);
		}
		updateAccountFilterHeader();
		if (searchHeaderView != null) {
			searchHeaderView.setVisibility(View.GONE);
		}
	}

	public final void resetCounts() {
		serverResultCount = 0;
		localResultCount = 0;
		if (searchResultsCount != null) {
			searchResultsCount.setText("(0)");
		}
	}

	/**
	 * The filter header is shown only when a filter is set, search mode is off, and
	 * AccountFilterHelper manages to fill it; otherwise it is hidden.
	 */
	public final void updateAccountFilterHeader() {
		if (accountFilterHeader == null) {
			return;
		}
		AccountState account = getFilter();
		if (account != null && !isSearchMode()) {
			boolean success = AccountFilterHelper.updateFilterHeader(accountFilterHeader, account, false);
			accountFilterHeader.setVisibility(success ? View.VISIBLE : View.GONE);
		} else {
			accountFilterHeader.setVisibility(View.GONE);
		}
	}

	public final void resetSearchIndicators() {
		// If the box was checked, unchecking it fires onGlobalSearchToggled(false). With a query
		// shorter than four characters, that path calls this method again and shows the
		// minimum-length toast.
		globalAddressSearchCheckBox.setChecked(false);
		globalSearchLoadingView.setVisibility(View.GONE);
		if (loadProgress.getVisibility() == View.VISIBLE) {
			loadProgress.setVisibility(View.GONE);
		}

	}

	/**
	 * @see ContactListFragmentBase#onQueryChanged(java.lang.String, boolean)
	 */
	@Override
	public void onQueryChanged(String query, boolean offline) {
		super.onQueryChanged(query, offline);
		// Before onViewCreated has found the search views, only the superclass handles the query
		// change.
		if (globalAddressSearchHeader == null) {
			return;
		}

		updateGlobalSearchHeader(query);

		searchWhileTyping(query);

	}

	/**
	 * @see ContactListFragmentBase#onSearchCleared()
	 */
	@Override
	public void onSearchCleared() {
	}

	/**
	 * In search mode, or when the cursor is null, the result counters are updated. A token of 0
	 * sets the local count and any other value sets the server count. For example, 3 local rows
	 * and then 5 server rows give "(8)". Otherwise the browse count text is set from the cursor's
	 * row count.
	 */
	@Override
	public void updateCountsFromCursor(int maas360QueryTokenValue, Cursor cursor) {
		if (isSearchMode() || cursor == null) {
			ContactListAdapter adapter = getAdapter();
			if (adapter == null) {
				return;
			}
			if (cursor != null) {
				if (maas360QueryTokenValue == 0) {
					localResultCount = cursor.getCount();
				} else {
					serverResultCount = cursor.getCount();
					// A server result also ends the loading indicators that performSearch turned
					// on.
					onServerSearchFinished(serverResultCount);
				}
				int totalCount = localResultCount + serverResultCount;
				searchResultsCount.setText("(" + totalCount + ")");
			}
			if (TextUtils.isEmpty(getQueryString())) {
				// No search query
				searchHeaderView.setVisibility(View.GONE);
			} else if (adapter.hasNoResults()) {
				searchHeaderView.setVisibility(View.VISIBLE);
				totalContactsText
						.setText(ContactGroupSync.hasGroupColumns(cursor) ? R.string.listFoundAllContactGroupsZero
								: R.string.listFoundAllContactsZero);
				totalContactsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
			} else {
				searchHeaderView.setVisibility(View.GONE);
			}
			setSearchHeadersVisible(false);
		} else {
			// A null filter maps to -2 and falls to the default text. That also means account is
			// non-null in the type 0 case, which reads account.name.
			if (cursor.getCount() == 0) {
				AccountState account = getFilter();
				int type = (account != null) ? account.type
						: -2;
				switch (type) {
					case -4:
						contactsCountView.setText(R.string.listTotalAllContactsZeroStarred);
						break;
					case -3:
						contactsCountView.setText(R.string.listTotalAllContactsZeroCustom);
						break;
					case 0:
						contactsCountView
								.setText(getString(R.string.listTotalAllContactsZeroGroup,
										account.name));
						break;
					case -5:
						contactsCountView.setText(R.string.listTotalPhoneContactsZero);
						break;
					case -9:
					case -8:
						contactsCountView.setText(R.string.listTotalAllContactsZero);
						break;
					default:
						contactsCountView.setText(R.string.listTotalAllContactsZero);
				}
			} else {
				// When isSent is true, one row is left out of the count and the text goes to the
				// adapter instead of the header. For example, 11 rows give a count of 10.
				int count = (cursor.getCount() - (isSent ? 1 : 0));
				String totalLoadedAllContactsStrings = getResources().getQuantityText(
						PluralIds2.listTotalAllContacts, count).toString();
				if (isSent) {
					getAdapter().setCountText(String.format(totalLoadedAllContactsStrings, count));
				} else {
					contactsCountView
							.setText(String.format(totalLoadedAllContactsStrings, count));
				}
			}
		}
	}

	public final void onGlobalSearchToggled(
			CompoundButton buttonView,
			boolean isChecked) {
		startServerSearch(isChecked);
	}

	public final void startServerSearch(boolean isOn) {
		String query = getQueryString();
		// A server search needs at least four characters; "abc" resets the indicators, clears
		// lastSearchQuery and shows the minimum-length toast.
		if (!TextUtils.isEmpty(query) && query.length() >= 4) {
			if (isOn) {
				performSearch();
			} else {
				FileLogger.logInfo(TAG, "Not including server data");
			}
		} else {
			resetSearchIndicators();
			lastSearchQuery = "";
			Toast.makeText(getActivity(), getResources().getString(R.string.minimum_character),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public final void searchWhileTyping(String query) {
		// Searching on the server while typing happens only if global search is enabled and the
		// box is checked. It starts once the query reaches four characters; performSearch then
		// skips queries that match the last one sent.
		if (globalSearchEnabled && globalAddressSearchCheckBox.isChecked()) {
			if (query.length() >= 4) {
				performSearch();
			}
		}
	}

	@Override
	public void performSearch() {
		String keyword = getQueryString();
		// A repeated keyword is skipped: typing "smith" twice in a row sends only one server
		// search until lastSearchQuery is cleared.
		if ((!TextUtils.isEmpty(keyword)) && !TextUtils.equals(lastSearchQuery, keyword)) {
			lastSearchQuery = keyword;
			FileLogger.logDebug(TAG, "Starting search on the server");
				// The loading text and progress bar stay visible until onServerSearchFinished
				// hides them, when a cursor with a non-zero token arrives in
				// updateCountsFromCursor.
				globalSearchLoadingView.setText(getString(R.string.loading_contacts));
				globalSearchLoadingView.setVisibility(View.VISIBLE);				
				loadProgress.setVisibility(View.VISIBLE);
			super.performSearch();
		}
	}

	/**
	 * All five views must already exist, so this may only run after addHeaderViews.
	 */
	public final void setSearchHeadersVisible(boolean isVisible) {
		headerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		profileHeaderView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		contactsCountView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		profileTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		profileButtonContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the global-search header only when global search is enabled and the query is not
	 * empty. A query shorter than four characters, such as "ab", keeps the header visible but
	 * resets the check box and indicators.
	 */
	public final void updateGlobalSearchHeader(String query) {
		// Case when global search is not enabled for any of the accounts
		if (!globalSearchEnabled) {
			globalAddressSearchHeader.setVisibility(View.GONE);
			resetSearchIndicators();
			// Case when at least one of the account has global search enabled
			// and there is no text in the search box of the list
		} else if (TextUtils.isEmpty(query)) {
			globalAddressSearchHeader.setVisibility(View.GONE);
			resetSearchIndicators();
		} else {
			// Show the header if there is some text in the search box
			globalAddressSearchHeader.setVisibility(View.VISIBLE);
			if (query.length() < 4) {
				resetSearchIndicators();
			}
		}
	}

	public void onServerSearchFinished(int serverResultCount) {
		// If there are no results from the server then notify the user
		if (serverResultCount == 0) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.email_no_search_results_on_server),
					Toast.LENGTH_SHORT).show();
		}
		globalSearchLoadingView.setVisibility(View.GONE);
		loadProgress.setVisibility(View.GONE);
	}
	
    public static String queryAccountDomain(Context context) {
        Cursor cursor = null;
        String emailAddress = null;
        String accountDomain = null;
        try {
            cursor = context.getContentResolver().query(EmailAccount.ACCOUNT_URI,
                    new String[]{"emailAddress"}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                emailAddress = cursor.getString(0);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, "Error fetching account details");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!StringUtils.isEmpty(emailAddress)) {
            String[] emailSplit = emailAddress.split("@");
            if (emailSplit != null && emailSplit.length == 2) {
                accountDomain = emailSplit[1];
            }
        }
        return accountDomain;
    }
    
    public static String getAccountDomain(Context context) {
        return DefaultContactBrowseListFragment.queryAccountDomain(context);
    }
    
    public static String getLogTag() {
        return TAG;
    }
}
