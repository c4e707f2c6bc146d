/*
 * Sets up a toolbar titled from the PIM app config when that gives a title, takes the browse list
 * fragment from the layout, and feeds it the AccountSource state now and again on every source
 * change. The options menu adds a collapsible search view, whose text goes to the list as the
 * query, and a new-contact item that opens ContactEditorActivity. List taps come back through
 * ListCallbacks, which opens a contact by a VIEW intent in this app or a group by its id.
 * FolderResult is the plain holder that FolderCursorLoader returns.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import com.zalrenex.maas360.android.control.contacts.ui.list.DefaultContactBrowseListFragment;
import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountAuthStore;
import unnamed.AccountSource;
import unnamed.AuthException2;
import unnamed.BaseActivity;
import unnamed.ContactListListener;
import unnamed.FileLogger;
import unnamed.Folder2;
import unnamed.ViewIds;

/**
 * The contacts screen the app opens (MAIN with APP_CONTACTS_INTERNAL, as Welcome relaunches the
 * contacts category): the browse list of every contact under the chosen filter, a search that
 * narrows it, a new contact, and a tap that opens a contact or a group.
 */
public class PeopleActivity extends BaseActivity implements AccountSource.ChangeListener {
    public static final String TAG = "PeopleActivity";

    public AccountSource contactsController;
    public DefaultContactBrowseListFragment listFragment;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.contact_results);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.maas_common_toolbar);
        setSupportActionBar(toolbar);
        // The string resource is the fallback title, kept when the auth store has no branded title
        // or throws.
        String title = getString(R.string.email_picker_contact);
        try {
            String brandedTitle = AccountAuthStore.getInstance(false).getPimAppConfig().getBrandedContactsTitle();
            if (brandedTitle != null) {
                title = brandedTitle;
            }
        } catch (AuthException2 e) {
            FileLogger.logError(TAG, e);
        }
        getSupportActionBar().setTitle(title);

        // The fragment comes from the contact_results layout, so setContentView must run first.
        listFragment = (DefaultContactBrowseListFragment) getSupportFragmentManager().findFragmentById(ViewIds.all_fragment);
        listFragment.setListener(new ListCallbacks());
        listFragment.setQuickViewEnabled(true);

        contactsController = AccountSource.getInstance(this);
        // The source is validated and listened to before the first filter is pushed, so the list
        // starts from the current state and any later change reaches onSourceChanged.
        contactsController.validate(false);
        contactsController.addListener(this);
        listFragment.onFilterChanged(contactsController.getState());
    }

    @Override
    public void onActivityDestroy() {
        if (contactsController != null) {
            // Removing the listener stops the source from calling back into a destroyed activity.
            contactsController.removeListener(this);
        }
        super.onActivityDestroy();
    }

    @Override
    public void onSourceChanged() {
        // Changes can arrive while the fragment is not attached, and they are skipped then.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onFilterChanged(contactsController.getState());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem search = menu.add(Menu.NONE, ViewIds.menu_search, Menu.NONE, R.string.search_action);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and each text change both pass the query with the flag false, so the list
                // updates as the user types.
                listFragment.onQueryChanged(query, false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listFragment.onQueryChanged(newText, false);
                return true;
            }
        });
        search.setActionView(searchView);
        // The list offers the search on the server (its header's checkbox) while the search view is open.
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                listFragment.setSearchState(listFragment.getDirectorySearchMode() == 1, "");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                listFragment.clearSearchState();
                return true;
            }
        });
        // COLLAPSE_ACTION_VIEW makes the search an expandable action view, which is what fires the
        // expand and collapse callbacks above.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(Menu.NONE, ViewIds.new_contact, Menu.NONE, R.string.new_contact)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.new_contact) {
            // ACTION_INSERT with no extras makes the editor start with an empty form for a new
            // contact.
            startActivity(new Intent(Intent.ACTION_INSERT).setClass(this, ContactEditorActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final class ListCallbacks implements ContactListListener {

        @Override
        public void onListEmpty() {
            // The list shows its own empty text.
        }

        @Override
        public void openSelected() {
            // Opens the list's selected contact; a null URI with null args opens nothing.
            openItem(listFragment.getSelectedContactUri(), null);
        }

        @Override
        public void openItem(Uri contactUri, Bundle args) {
            // A contact URI wins. Without one, only args holding group_id open the group screen,
            // and anything else is ignored.
            if (contactUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                intent.setPackage(getPackageName());
                startActivity(intent);
            } else if (args != null && args.containsKey("group_id")) {
                Intent intent = new Intent(PeopleActivity.this, ContactGroupDetailActivity.class);
                intent.putExtra("group_id", args.getLong("group_id"));
                startActivity(intent);
            }
        }
    }

    /**
     * The contact folders of one account, as the folder pickers list them.
     */
    public static class FolderResult {
        public final List<Folder2> folders;

        public FolderResult(List<Folder2> folders) {
            this.folders = folders;
        }
    }
}
