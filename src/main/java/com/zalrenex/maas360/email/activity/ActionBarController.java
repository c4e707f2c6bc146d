/*
 * Keeps an ActionBar in one of two layouts, the title with an up arrow or a SearchView custom
 * view, and turns typing in that SearchView into delayed calls to SearchCallback.search.
 * openSearch switches the bar, attaches the query listener and sets mode to 1. Each text change
 * then stores the trimmed text and reposts queryRunnable on the handler, and that runnable passes
 * searchText and searchColumn to the callback. closeSearch cancels any pending run and sets mode
 * to 0. Search counts as visible only while mode is 1 and hostMode, read from the callback in
 * updateState, is 0. saveState and restoreState carry mode, text and column through a Bundle, so a
 * restored active search reopens.
 */
package com.zalrenex.maas360.email.activity;

import androidx.loader.app.LoaderManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import unnamed.ResourceIds3;
import androidx.appcompat.app.ActionBar;
import unnamed.SearchViewStyle;

/**
 * Switches the action bar between normal items (the title) and an inline SearchView (the custom
 * view) and forwards search events to the callback. mode is 1 while search is active and 0 otherwise.
 */
public class ActionBarController {
    private static final String BUNDLE_KEY_MODE = "ActionBarController.BUNDLE_KEY_MODE";
    private static final String BUNDLE_KEY_SEARCH_COLUMN = "ActionBarController.BUNDLE_KEY_SEARCH_COLUMN";
    private static final String BUNDLE_KEY_SEARCH_TEXT = "ActionBarController.BUNDLE_KEY_SEARCH_TEXT";
    public final ActionBar actionBarHost;
    public final SearchCallback callback;
    public int mode = 0;
    /**
     * Last value of callback.getSearchState(), refreshed in updateState. Any nonzero value hides
     * search from isSearchVisible, so back presses fall through even while mode is 1.
     */
    public int hostMode;
    public int searchColumn = 0;
    public String searchText = "";
    public final Handler handler = new Handler();
    public SearchView searchView;
    /**
     * Reads searchText and searchColumn when it runs, not when it is posted, so it searches with
     * the latest values. Both posting paths remove it first, so at most one run is pending.
     */
    public Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            mode = 1;
            callback.search(searchText, searchColumn);
        }
    };

    public interface SearchCallback {
        int getSearchState();

        void onSearchClosed();

        void onSearchOpened();

        void onSearchRefresh();

        String getQueryHint();

        void onTitleClick();

        void search(String query, int filter);
    }

    public void hideKeyboard(Context context) {
        if (this.searchView != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchView.getWindowToken(), 0);
        }
    }

    public final void showActionBarItems() {
        this.actionBarHost.setDisplayHomeAsUpEnabled(true);
        // The mask covers both the title and custom flags, so this one call turns the title on and
        // the SearchView custom view off. hideActionBarItems does the reverse.
        this.actionBarHost.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarHost.setDisplayUseLogoEnabled(false);
    }

    public final void hideActionBarItems() {
        this.actionBarHost.setDisplayHomeAsUpEnabled(false);
        this.actionBarHost.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBarHost.setDisplayUseLogoEnabled(true);
    }

    public ActionBarController(Activity activity, LoaderManager loaderManager, ActionBar actionBarBase, SearchCallback searchCallback) {
        this.actionBarHost = actionBarBase;
        this.callback = searchCallback;
        View customView = actionBarBase.getCustomView();
        // Any other kind of custom view, or none, is replaced by a new SearchView built on the
        // bar's themed context. An existing SearchView is reused.
        if (customView == null || !(customView instanceof SearchView)) {
            this.searchView = new SearchView(actionBarBase.getThemedContext());
            actionBarBase.setCustomView(this.searchView);
        } else {
            this.searchView = (SearchView) customView;
        }
        // When the layout has this toolbar, clicks on it go to callback.onTitleClick.
        View toolbar = activity.findViewById(ResourceIds3.maas_common_toolbar);
        if (toolbar != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionBarController.this.callback.onTitleClick();
                }
            });
        }
    }

    public void openSearch(String query, int column) {
        // The bar is switched and the listener is attached even if search is already active. In
        // that case the query, hint, state and onSearchOpened steps are skipped, so a second call
        // keeps the current text.
        hideActionBarItems();
        setupSearchView();
        if (!isSearchActive()) {
            if (TextUtils.isEmpty(query)) {
                // setQuery runs while mode is still 0, so the listener ignores the text it sets
                // here. searchText is assigned directly below instead, with null becoming "".
                this.searchView.setQuery("", false);
            } else {
                this.searchView.setQuery(query, false);
            }
            this.searchView.setQueryHint(this.callback.getQueryHint());
            this.mode = 1;
            this.searchText = query == null ? "" : query;
            this.searchColumn = column;
            this.searchView.setIconified(false);
            this.callback.onSearchOpened();
        }
    }

    public void closeSearch() {
        // Removing the pending runnable stops a search from firing after close, which would also
        // set mode back to 1.
        this.handler.removeCallbacks(this.queryRunnable);
        this.mode = 0;
        this.callback.onSearchClosed();
    }

    public final void setupSearchView() {
        if (this.searchView != null) {
            this.searchView.setSubmitButtonEnabled(false);
            this.searchView.setOnQueryTextListener(this.queryListener);
            this.searchView.onActionViewExpanded();
            SearchViewStyle.apply(this.searchView);
        }
    }

    public final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText != null) {
                newText = newText.trim();
            }
            // Text is trimmed before the comparison, so going from "abc" to "abc " matches
            // searchText and schedules nothing. While search is inactive, it returns false and
            // leaves the event to the view.
            if (!ActionBarController.this.isSearchActive() || ActionBarController.this.searchText.equals(newText)) {
                return false;
            }
            ActionBarController.this.searchText = newText;
            // Removing before posting restarts the one-second wait on every keystroke. For
            // example, typing a, b and c 300 ms apart runs one search for "abc" about 1000 ms
            // after the last key.
            ActionBarController.this.handler.removeCallbacks(ActionBarController.this.queryRunnable);
            // Delay the search so that it runs only after typing pauses
            ActionBarController.this.handler.postDelayed(ActionBarController.this.queryRunnable, 1000);
            return true;
        }
    };

    public boolean isSearchActive() {
        return this.mode == 1;
    }

    public void onResume() {
        updateState();
    }

    public void onStop() {
    }

    public boolean handleBack(boolean isBack) {
        // Back is consumed only while search is visible, meaning mode is 1 and hostMode is 0.
        if (!isSearchVisible()) {
            return false;
        }
        closeSearch();
        return true;
    }

    public void restoreState(Bundle bundle) {
        // A Bundle without these keys gives mode 0, so nothing reopens. A null savedText becomes
        // an empty query in openSearch.
        int savedMode = bundle.getInt(BUNDLE_KEY_MODE);
        String savedText = bundle.getString(BUNDLE_KEY_SEARCH_TEXT);
        if (savedMode == 1) {
            openSearch(savedText, bundle.getInt(BUNDLE_KEY_SEARCH_COLUMN));
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putInt(BUNDLE_KEY_MODE, this.mode);
        bundle.putInt(BUNDLE_KEY_SEARCH_COLUMN, this.searchColumn);
        bundle.putString(BUNDLE_KEY_SEARCH_TEXT, this.searchText);
    }

    public void updateState() {
        // onSearchRefresh runs before getSearchState is read, so the host can change its state
        // first. While search stays visible, the hint is read from the callback again on every
        // resume.
        this.callback.onSearchRefresh();
        this.hostMode = this.callback.getSearchState();
        if (isSearchVisible()) {
            hideActionBarItems();
            this.searchView.setQueryHint(this.callback.getQueryHint());
            return;
        }
        showActionBarItems();
    }

    public final boolean isSearchVisible() {
        return isSearchActive() && this.hostMode == 0;
    }

    public void setSearchColumn(int column) {
        // A column change runs the search immediately through post, without the one-second delay,
        // and only while search is active. Setting the same column again does nothing.
        if (isSearchActive() && this.searchColumn != column) {
            this.searchColumn = column;
            this.handler.removeCallbacks(this.queryRunnable);
            this.handler.post(this.queryRunnable);
        }
    }
}
