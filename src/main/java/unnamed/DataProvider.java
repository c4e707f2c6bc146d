/*
 * Contract for a row-based data source that answers SQL-style queries and deletions, handles
 * request objects, reports whether it is ready and wraps a given cursor in a MergeCursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

public interface DataProvider {
    Cursor query(String[] projection, String selection, String[] selectionArgs, 
            String groupBy, String having, String sortOrder);
    
    boolean process(QueryRequest request);

    boolean isReady();

    int delete(String selection, String[] selectionArgs);
    
    public MergeCursor mergeCursor(Context _tContext,
            String[] _tProjection, long _lDefaultId,
            Cursor _tCursor);
}
