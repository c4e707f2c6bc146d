/*
 * Lets the user pick recipients from three tabbed pages and sends them back to the caller.
 * onCreate builds the pager and tabs, restoring the last filter text and page from saved state and
 * handing both to the adapter. The search field in the menu passes each change of its text to
 * applyFilter, which filters only the page on screen. The OK item gathers the adapter's picked
 * addresses and picked groups, turns each group into its members' addresses, and packs the result
 * before finishing. filterQuery holds the latest query between these steps, and
 * onSaveInstanceState saves it with the current page.
 */
package com.zalrenex.maas360.android.control.contacts.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEntry;

import java.util.ArrayList;

import unnamed.BaseActivity2;
import unnamed.ContactGroupRecord;
import unnamed.ContactGroupSync;
import unnamed.ContactPair;
import unnamed.EmailPickerPagerAdapter;
import unnamed.ListFragment;
import unnamed.ViewIds;

/**
 * Picks recipients for a message: tabs of the contacts' addresses, the recent recipients and the
 * contact groups (EmailPickerPagerAdapter), and a search that narrows the page shown. The picked
 * addresses, with the members of the picked groups, go back to the caller as one address list
 * under "key_email_list", the form ContactPair.parseList reads.
 */
public class SelectEmailAddressActivity extends BaseActivity2 {

    /**
     * Bundle keys for the filter text and the current page; onSaveInstanceState writes them and
     * onCreate reads them back.
     */
    public static final String KEY_FILTER_QUERY = "key_filter_query";
    public static final String KEY_PAGE = "key_page";

    /**
     * Built in onCreate; its length (3) sets the adapter's page count and the offscreen page
     * limit.
     */
    public String[] tabTitles;
    public ViewPager pager;
    public EmailPickerPagerAdapter adapter;
    /**
     * The latest query, or null before any; a rebuilt screen passes it to the adapter so the pages
     * start filtered.
     */
    public String filterQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_email_address_activity);
        setSupportActionBar((Toolbar) findViewById(ViewIds.maas_common_toolbar));
        tabTitles = new String[] {getString(R.string.email_picker_contact), getString(R.string.email_picker_recent),
                getString(R.string.email_picker_groups)};
        // A fresh start opens the first tab; getInt also gives 0 when the key is absent.
        int page = 0;
        if (savedInstanceState != null) {
            filterQuery = savedInstanceState.getString(KEY_FILTER_QUERY);
            page = savedInstanceState.getInt(KEY_PAGE);
        }
        pager = (ViewPager) findViewById(R.id.email_picker_pager);
        // The picks are read from the live pages, so every page stays live.
        pager.setOffscreenPageLimit(tabTitles.length - 1);
        // The restored page and query go to the adapter so it can start on that page with that
        // filter.
        adapter = new EmailPickerPagerAdapter(getSupportFragmentManager(), tabTitles.length, this, page, filterQuery);
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) findViewById(R.id.email_picker_tabs);
        for (String title : tabTitles) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        // These two listeners keep the tabs and the pager in step both ways: a swipe selects the
        // tab and a tab tap moves the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
    }

    /**
     * A position outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public String getTabTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem search = menu.add(Menu.NONE, ViewIds.menu_search, Menu.NONE, R.string.search_action);
        // The action bar's themed context gives the field the toolbar's styling; the action bar
        // exists because onCreate set the toolbar.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applyFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering on each change narrows the list as the user types; returning true
                // marks the event as handled.
                applyFilter(newText);
                return true;
            }
        });
        search.setActionView(searchView);
        // COLLAPSE_ACTION_VIEW shows search as an icon that expands into the field when tapped.
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The OK item takes the platform id android.R.id.button1, which onOptionsItemSelected
        // tests for.
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Narrows the page shown to the query.
     */
    public void applyFilter(String query) {
        filterQuery = query;
        // Only the page on screen is told of the query here.
        Fragment page = adapter.getFragment(pager.getCurrentItem());
        // A page that is not a ListFragment, or null, is skipped, but filterQuery still keeps the
        // query.
        if (page instanceof ListFragment) {
            ((ListFragment<?>) page).applyFilter(query, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item other than OK, search included, goes to the base class.
        if (item.getItemId() != android.R.id.button1) {
            return super.onOptionsItemSelected(item);
        }
        // The group members found below are added to this same list.
        ArrayList<ContactPair> recipients = adapter.getSelectedRecipients();
        // These ids are looked up as contact group ids below; null means none was picked.
        ArrayList<Long> groupIds = adapter.getSelectedContactIds();
        if (groupIds != null) {
            // A picked group gives its members' addresses, those of its nested groups included.
            for (Long groupId : groupIds) {
                ContactGroupRecord group = ContactGroupSync.getGroupById(this, groupId, true);
                // An id with no group found adds nothing.
                if (group != null) {
                    for (RecipientEntry entry : group.getRecipients()) {
                        // Each member becomes an address and display name pair; addresses already
                        // in the list are added again, not merged.
                        recipients.add(new ContactPair(entry.getDestination(), entry.getDisplayName()));
                    }
                }
            }
        }
        // RESULT_OK is sent even when nothing was picked, in which case an empty array is packed.
        setResult(RESULT_OK, new Intent().putExtra("key_email_list",
                ContactPair.pack(recipients.toArray(new ContactPair[recipients.size()]))));
        finish();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILTER_QUERY, filterQuery);
        // The page is saved so that onCreate can reopen the same tab.
        outState.putInt(KEY_PAGE, pager.getCurrentItem());
    }
}
