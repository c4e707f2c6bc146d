/*
 * Feeds an autocomplete recipient field with rows from the recent-addresses table that match the
 * typed text, most recently used first. A filter query on a background thread first posts a
 * loading state to the main thread, and changeCursor clears that state when results arrive. While
 * loading with a non-empty filter and no rows yet, the adapter reports one row and draws it with
 * the subclass's loading view. Otherwise it binds cursor rows through the subclass's abstract bind
 * methods.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

/**
 * Suggests addresses for a plain recipient field from the recently used addresses. Subclasses make
 * and fill the rows; while a lookup runs without results yet, a single loading row shows what is
 * searched for.
 */
public abstract class RecipientCursorAdapter extends CursorAdapter {
    /**
     * Bound to the main looper so that loading changes requested from the query thread reach the
     * UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean loading;
    /**
     * The text being searched for, shown in the loading row. It is cleared when a cursor arrives.
     */
    public String pendingFilter;

    public RecipientCursorAdapter(Context context) {
        super(context, null, 0);
    }

    public abstract void bindView(View view, String name, String email, String line1, String line2);

    public abstract void bindLoadingView(View view, String name, String email);

    public abstract View newView(ViewGroup parent);

    public abstract View newLoadingView(ViewGroup parent);

    public abstract void onLoadingStateChanged(boolean loading);

    public Context getContext() {
        return mContext;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        final String filter = constraint != null ? constraint.toString() : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true, filter);
            }
        });
        // An empty filter runs no query and returns no cursor.
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        // The backslash is escaped first so that the backslashes added for % and _ aren't doubled.
        // For example, 50%_a becomes %50\%\_a% for a contains-match.
        String escaped = "%" + filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return mContext.getContentResolver().query(ContactLookup.CONTENT_URI, null, ContactLookup.FILTER_SELECTION,
                new String[] {escaped, escaped}, "lastUsedTime DESC");
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        setLoading(false, null);
    }

    public final void setLoading(boolean loading, String filter) {
        this.pendingFilter = filter;
        // Only a real change notifies, so repeated setLoading(true) calls from successive queries
        // don't redraw the list each time. pendingFilter is still updated.
        if (this.loading != loading) {
            this.loading = loading;
            onLoadingStateChanged(loading);
            notifyDataSetChanged();
        }
    }

    public final boolean showsLoadingRow() {
        // super.getCount() is the cursor's row count, so the loading row appears only while
        // nothing has been found yet.
        return loading && !TextUtils.isEmpty(pendingFilter) && super.getCount() == 0;
    }

    @Override
    public int getCount() {
        return showsLoadingRow() ? 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showsLoadingRow()) {
            View view = newLoadingView(parent);
            // The filter text fills both the name and the address of the loading row.
            bindLoadingView(view, pendingFilter, pendingFilter);
            return view;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactLookup.ContactLookupResult row = new ContactLookup.ContactLookupResult(cursor);
        // A row without a display name also shows its address on the first line.
        String line1 = TextUtils.isEmpty(row.mDisplayName) ? row.mEmail : row.mDisplayName;
        bindView(view, row.mDisplayName, row.mEmail, line1, row.mEmail);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        ContactLookup.ContactLookupResult row = new ContactLookup.ContactLookupResult(cursor);
        // The text put into the field when a suggestion is picked: the address combined with its
        // display name.
        return new ContactPair(row.mEmail, row.mDisplayName).toString();
    }

    /**
     * Closes the suggestions' cursor; called when the field goes away.
     */
    public void release() {
        changeCursor(null);
    }
}
