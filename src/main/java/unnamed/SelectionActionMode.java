package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * The action mode that finds text in a shown message: a search field in the action bar, and
 * previous and next items that step through the matches the web view marks. When the mode ends,
 * the host is told so it can put its view back as it was.
 */
public class SelectionActionMode implements ActionMode.Callback {

    /** The screen that runs the search. */
    public interface Host {
        /** The search was closed. */
        void onCancel();

        /** The view may be laid out as before the search. */
        void onViewRestored();
    }

    public static final int ITEM_PREVIOUS = 1;
    public static final int ITEM_NEXT = 2;

    public final Context context;
    public Host host;
    public WebView webView;
    public ActionMode actionMode;
    public EditText searchField;
    public String searchText = "";

    public SelectionActionMode(Context context) {
        this.context = context;
    }

    public void start(Host host) {
        this.host = host;
    }

    /**
     * The web view whose text is searched.
     */
    public void attach(WebView webView) {
        this.webView = webView;
    }

    public void setSearchText(String text) {
        searchText = text == null ? "" : text;
        if (searchField != null) {
            searchField.setText(searchText);
            searchField.setSelection(searchText.length());
        }
        find();
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public final void find() {
        if (webView == null) {
            return;
        }
        if (searchText.isEmpty()) {
            webView.clearMatches();
        } else {
            webView.findAllAsync(searchText);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setText(searchText);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                find();
            }
        });
        mode.setCustomView(searchField);
        menu.add(Menu.NONE, ITEM_PREVIOUS, Menu.NONE, R.string.find_previous)
                .setIcon(android.R.drawable.arrow_up_float)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, ITEM_NEXT, Menu.NONE, R.string.find_next)
                .setIcon(android.R.drawable.arrow_down_float)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchField.requestFocus();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (webView == null || searchText.isEmpty()) {
            return false;
        }
        if (item.getItemId() == ITEM_PREVIOUS) {
            webView.findNext(false);
            return true;
        } else if (item.getItemId() == ITEM_NEXT) {
            webView.findNext(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        searchField = null;
        if (host != null) {
            host.onCancel();
            host.onViewRestored();
        }
    }
}
