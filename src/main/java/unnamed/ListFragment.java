package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Base of the contact lists (the browse list, ContactListFragmentBase, and the pickers' lists, each
 * with its own adapter): loads the contacts that the filter (AccountState) and the search
 * query leave into the adapter (loader 0), searches the server's address list on request (loader
 * 1), keeps the selected contact and tells the screen (ContactListListener) what is opened. The
 * sort and display order come from the contact preferences, and a change of them reloads the list.
 */
public abstract class ListFragment<T extends ContactListAdapterBase> extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ContactPreferences.ChangeListener {

    public static final String TAG = "ListFragment";

    /** The context the list was attached to. */
    public Context ccBccView;
    /** Pull to refresh around the list: asks for a contacts sync. */
    public SwipeRefreshLayout ccRecipients;
    /** The header over the browse list (hidden while searching). */
    public View browseHeaderView;
    /** Whether the list's first row is the user's own profile row, which the count leaves out. */
    public boolean isSent;
    public ListView listView;
    public T adapter;
    public AccountState filter;
    public ContactListListener listener;
    public ContactPreferences preferences;
    public Uri selectedContactUri;
    public boolean selectOnLoad;
    public boolean selectionVisible;
    public boolean quickViewEnabled;
    public int displayMode;
    public boolean sectionHeaderDisplayEnabled;
    public boolean photoLoaderEnabled;
    public boolean pullToRefreshEnabled;
    public boolean searchMode;
    public String queryString;
    /** 1: a search also offers the server's address list; 0: local contacts only. */
    public int directorySearchMode = 1;
    public Cursor localCursor;
    /** The server's matches (loader 1), kept after the local ones while the query stays. */
    public Cursor serverCursor;
    /** The page's content, which the address picker's setFragmentsVisibility shows or hides. */
    public View toRecipients;
    /** The most rows the list loads; 0 loads them all. */
    public int limit;

    public abstract T createListAdapter();

    /**
     * The list's loader, which the adapter configures.
     */
    public AbstractCursorLoader createDataLoader() {
        return new AbstractCursorLoader(ccBccView);
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Shows the counts of a loaded cursor; token 0 is the local list, any other the server's. Here
     * the adapter shows the number of rows beside its first section header.
     */
    public void updateCountsFromCursor(int token, Cursor cursor) {
        if (cursor != null) {
            int count = cursor.getCount();
            adapter.setCountText(String.format(getResources().getQuantityText(PluralIds2.listTotalAllContacts, count).toString(), count));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ccBccView = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new ContactPreferences(ccBccView);
        // The list starts with the filter the contacts screens last chose.
        filter = AccountSource.getInstance(ccBccView).getState();
        adapter = createListAdapter();
        adapter.setFilter(filter);
        adapter.setQuickContactEnabled(quickViewEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container);
        toRecipients = view;
        listView = (ListView) view.findViewById(android.R.id.list);
        ccRecipients = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_to_refresh_container);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                int adapterPosition = position - listView.getHeaderViewsCount();
                if (adapterPosition >= 0) {
                    onListItemClick(adapterPosition, id);
                }
            }
        });
        ccRecipients.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSync();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(getLayoutInflater(), (ViewGroup) view.getParent());
        listView.setAdapter(adapter);
        setPullToRefreshEnabled(pullToRefreshEnabled);
        setSelectionVisible(selectionVisible);
    }

    /**
     * Looks up the views of the content; the list has its adapter once this returns.
     */
    public void onViewCreated(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void onStart() {
        super.onStart();
        preferences.setListener(this);
        reload(0);
    }

    @Override
    public void onStop() {
        preferences.clearListener();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /**
     * A list shown again is loaded again when it holds no rows yet.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible && isAdded() && adapter.getCursor() == null) {
            reload(0);
        }
    }

    /**
     * The sort or display order changed in the settings.
     */
    @Override
    public void onChanged() {
        reload(0);
    }

    /**
     * Loads the list again with the current filter, query and contact preferences.
     */
    public void reload(int token) {
        if (!isAdded()) {
            return;
        }
        adapter.setFilter(filter);
        adapter.setSearchMode(searchMode);
        adapter.setQueryString(queryString);
        adapter.setSortOrder(preferences.getSortOrder());
        adapter.setDisplayOrder(preferences.getDisplayOrder());
        LoaderManager.getInstance(this).restartLoader(token, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == 1) {
            return new ServerSearchLoader(ccBccView, queryString);
        }
        AbstractCursorLoader loader = createDataLoader();
        adapter.configureQuery(loader, 0);
        if (limit > 0) {
            loader.setUri(loader.getUri().buildUpon().appendQueryParameter("limit", Integer.toString(limit)).build());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1) {
            // The server's matches follow the local ones.
            serverCursor = cursor;
            updateCountsFromCursor(1, cursor);
            adapter.changeCursor(localCursor == null ? cursor : new MergeCursor(new Cursor[] {localCursor, cursor}));
            return;
        }
        localCursor = cursor;
        // Local rows loaded again (after the server's, or changed by a sync) keep the server's after them.
        adapter.changeCursor(serverCursor == null || cursor == null ? cursor : new MergeCursor(new Cursor[] {cursor, serverCursor}));
        updateCountsFromCursor(0, cursor);
        if (ccRecipients != null) {
            ccRecipients.setRefreshing(false);
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (listener != null) {
                listener.onListEmpty();
            }
            return;
        }
        int position = findSelectedPosition();
        if (position >= 0 && selectionVisible) {
            listView.setItemChecked(position + listView.getHeaderViewsCount(), true);
        }
        if (selectOnLoad && position >= 0) {
            selectOnLoad = false;
            if (listener != null) {
                listener.openSelected();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 0) {
            localCursor = null;
            adapter.changeCursor(null);
        }
    }

    /**
     * The row of the selected contact (by contact id), or -1.
     */
    public final int findSelectedPosition() {
        if (selectedContactUri == null) {
            return -1;
        }
        String selected = selectedContactUri.getLastPathSegment();
        for (int i = 0; i < adapter.getCount(); i++) {
            Uri uri = adapter.getContactUri(i);
            if (uri != null && TextUtils.equals(uri.getLastPathSegment(), selected)) {
                return i;
            }
        }
        return -1;
    }

    public abstract void onListItemClick(int position, long id);

    /**
     * Opens a row: a contact by its URI, an address-only row or a group by its arguments.
     */
    public void viewContact(Uri contactUri, Bundle args) {
        if (contactUri != null) {
            selectedContactUri = contactUri;
        }
        if (listener != null) {
            listener.openItem(contactUri, args);
        }
    }

    /**
     * Asks the sync service for the default account's contacts folders now, its Contacts (66) and the others (72) (the
     * Exchange Web Services engine syncs contacts; the ActiveSync one syncs none); the list reloads when they change.
     */
    public final void requestSync() {
        EmailAccount account = EmailAccount.getDefaultAccount(ccBccView);
        Cursor contacts = account == null || !account.isEwsAccount() ? null : ccBccView.getContentResolver().query(
                Mailbox2.CONTENT_URI, Account2.ID_PROJECTION, "accountKey=? AND type IN (66,72)",
                new String[] {Long.toString(account.id)}, null);
        if (contacts == null || contacts.getCount() == 0) {
            ccRecipients.setRefreshing(false);
        }
        try {
            while (contacts != null && contacts.moveToNext()) {
                ExchangeService.startManualSync(contacts.getLong(0), 1, null);
            }
        } finally {
            if (contacts != null) {
                contacts.close();
            }
        }
    }

    /**
     * Searches the server's address list for the query (loader 1).
     */
    public void performSearch() {
        if (isAdded() && !TextUtils.isEmpty(queryString)) {
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }
    }

    /**
     * A new query from the search box: an empty one ends the search.
     */
    public void onQueryChanged(String query, boolean offline) {
        queryString = query;
        searchMode = !TextUtils.isEmpty(query);
        serverCursor = null;
        LoaderManager.getInstance(this).destroyLoader(1);
        reload(0);
    }

    /**
     * Narrows the list to the query (an empty one shows all); reload false only keeps it for the
     * next load.
     */
    public void applyFilter(String query, boolean reload) {
        queryString = query;
        searchMode = !TextUtils.isEmpty(query);
        if (reload) {
            reload(0);
        }
    }

    public void onSearchCleared() {
        onQueryChanged(null, false);
    }

    public void onFilterChanged(AccountState filter) {
        if (filter == null || filter.equals(this.filter)) {
            return;
        }
        this.filter = filter;
        reload(0);
    }

    public AccountState getFilter() {
        return filter;
    }

    public T getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListener(ContactListListener listener) {
        this.listener = listener;
    }

    public Uri getSelectedContactUri() {
        return selectedContactUri;
    }

    public void setSelectedContactUri(Uri uri) {
        selectedContactUri = uri;
    }

    public void setSelectOnLoad(boolean selectOnLoad) {
        this.selectOnLoad = selectOnLoad;
    }

    /**
     * In two panes the opened contact stays marked in the list.
     */
    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
        if (listView != null) {
            listView.setChoiceMode(visible ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        }
    }

    /**
     * In one pane a tap on a photo opens the contact at once.
     */
    public void setQuickViewEnabled(boolean enabled) {
        quickViewEnabled = enabled;
        if (adapter != null) {
            adapter.setQuickContactEnabled(enabled);
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return sectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean enabled) {
        sectionHeaderDisplayEnabled = enabled;
    }

    public void setPhotoLoaderEnabled(boolean enabled) {
        photoLoaderEnabled = enabled;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
        if (ccRecipients != null) {
            ccRecipients.setEnabled(enabled);
        }
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public String getQueryString() {
        return queryString;
    }

    public int getDirectorySearchMode() {
        return directorySearchMode;
    }

    public void setDirectorySearchMode(int directorySearchMode) {
        this.directorySearchMode = directorySearchMode;
    }

    /**
     * The list's scroll bar, with the fast scroll of its letter index.
     */
    public void setVisibleScrollbarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
        listView.setFastScrollEnabled(enabled);
    }

    /**
     * The server's address list entries that match the query, as address rows (ContactLookup's
     * columns).
     */
    public static class ServerSearchLoader extends BackgroundLoader<Cursor> {
        public final String query;

        public ServerSearchLoader(Context context, String query) {
            super(context);
            this.query = query;
        }

        @Override
        public Cursor loadInBackground() {
            MatrixCursor rows = new MatrixCursor(ContactLookup.PROJECTION);
            EmailAccount account = EmailAccount.getDefaultAccount(getContext());
            if (account == null) {
                return rows;
            }
            com.zalrenex.maas360.exchange.provider.GalSearchResult result =
                    EwsSyncService.searchGal(getContext(), account.emailAddress, query, 100);
            if (result != null) {
                long id = -1;
                for (com.zalrenex.maas360.exchange.provider.GalSearchResult.Entry entry : result.entries) {
                    rows.addRow(new Object[] {id--, entry.name, entry.address, null, 0L, null, null});
                }
            }
            return rows;
        }
    }
}
