package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/**
 * A cursor loader whose query subclasses adjust before each load (loadCursor), adding to its
 * selection or changing its order.
 */
public class CursorLoaderBase extends CursorLoader {

    public CursorLoaderBase(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    /**
     * Runs the query as it stands.
     */
    public Cursor loadCursor() {
        return super.loadInBackground();
    }

    /**
     * Narrows the selection by a further condition.
     */
    public void addSelection(String condition) {
        String selection = getSelection();
        setSelection(TextUtils.isEmpty(selection) ? condition : "(" + selection + ") AND (" + condition + ")");
    }

    public void setOrderBy(String sortOrder) {
        setSortOrder(sortOrder);
    }
}
