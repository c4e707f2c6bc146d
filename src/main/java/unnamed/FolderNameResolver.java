/*
 * Chooses a folder's display name from the current cursor row: the localized notes name when
 * is_primary is 1, otherwise column 1's string.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public class FolderNameResolver {
    public static String getFolderName(Context context, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("is_primary")) == 1
                ? context.getString(R.string.notes_folder_name)
                : cursor.getString(1);
    }
}
