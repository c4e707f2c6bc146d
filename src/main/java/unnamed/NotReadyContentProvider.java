package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

/**
 * Answers calls that arrive while the app is not ready (not activated, no database key) or from
 * an untrusted caller: nothing is read or written, queries give no cursor and changes touch no
 * row.
 */
public class NotReadyContentProvider implements ProviderDelegate {
    public static final String TAG = NotReadyContentProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        FileLogger.logWarning(TAG, "App not ready, query refused: " + uri);
        return null;
    }

    @Override
    public Cursor queryCancellable(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        FileLogger.logWarning(TAG, "App not ready, insert refused: " + uri);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        FileLogger.logWarning(TAG, "App not ready, update refused: " + uri);
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        FileLogger.logWarning(TAG, "App not ready, delete refused: " + uri);
        return 0;
    }
}
