/*
 * Forwards every content-provider operation straight to the matching do-method of the wrapped
 * SdkContentProvider and adds no checks of its own, so results and exceptions are the provider's
 * own.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

/**
 * Serves each call with the provider's own implementation.
 */
public class ReadyContentProvider implements ProviderDelegate {
    /**
     * The provider whose do-methods answer each call. The constructor sets it once.
     */
    public final SdkContentProvider provider;

    public ReadyContentProvider(SdkContentProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onCreate() {
        // Reports success at once without touching the provider, so creation never fails here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor queryCancellable(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        // Passes the cancellation signal through so the provider can abandon a long-running query.
        return provider.doQueryWithSignal(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return provider.doInsert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return provider.doUpdate(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return provider.doDelete(uri, selection, selectionArgs);
    }
}
