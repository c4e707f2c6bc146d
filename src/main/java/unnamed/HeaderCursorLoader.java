package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import java.util.List;

public class HeaderCursorLoader extends AbstractCursorLoader {

    public boolean includeHeader;

    public String[] projection;

    public HeaderCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        final List<Cursor> cursors = ListUtils2.newArrayList();
        if (includeHeader) {
            // We want to include the header row in the Cursor. So create a MatrixCursor
            // representing the header row, then fetch the 'real' cursor
            cursors.add(createHeaderCursor());
        }
        // Keep a reference to the base cursor so its extras can be returned
        final Cursor baseCursor = super.loadInBackground();
        // Header rows come first because MergeCursor presents its cursors in array order.
        cursors.add(baseCursor);

        // Now create and return a merge cursor
        return new MergeCursor(cursors.toArray(new Cursor[cursors.size()])) {
            @Override
            public Bundle getExtras() {
                // Return the Bundle from the base cursor
                return baseCursor.getExtras();
            }
        };
    }

    @Override
    public void setProjection(String[] projection) {
        super.setProjection(projection);
        // Kept here because createHeaderCursor queries with this projection. Set it, and
        // includeHeader, before loading.
        this.projection = projection;
    }

    public final MatrixCursor createHeaderCursor() {
        Cursor headerCursor = getContext().getContentResolver().query(
                ContactsContract2.HeaderRows.CONTENT_URI, // Uri on which to query
                projection, // Projection. The column names to be fetched
                null, // Selection. None
                null, // Selection Arguments. None required
                null // Sort order. Use the default
        );
        if (headerCursor == null) {
            return new MatrixCursor(projection);
        }

        try {
            MatrixCursor matrixCursor = new MatrixCursor(projection);
            final int projectionLength = projection.length;
            // One row array is reused for every row. addRow copies its values into the cursor, so
            // overwriting it on the next pass is harmless.
            final Object[] newRow = new Object[projectionLength];

            while (headerCursor.moveToNext()) {
                for (int i = 0; i < projectionLength; i++) {
                    // Every column is read as a string by position, whatever type it is stored as.
                    newRow[i] = headerCursor.getString(i);
                }
                matrixCursor.addRow(newRow);
            }

            return matrixCursor;
        } finally {
            // Closed even when copying fails. The returned MatrixCursor holds its own copies and
            // stays usable.
            headerCursor.close();
        }
    }

    public void setIncludeHeader(boolean includeHeader) {
        this.includeHeader = includeHeader;
    }

}
