package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

/**
 * What an SdkContentProvider does with a call: ReadyContentProvider serves it, NotReadyContentProvider
 * turns it away while the app is not ready.
 */
public interface ProviderDelegate {
    boolean onCreate();

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Cursor queryCancellable(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal);

    Uri insert(Uri uri, ContentValues values);

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(Uri uri, String selection, String[] selectionArgs);
}
