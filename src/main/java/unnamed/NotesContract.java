/*
 * Holds the provider's base URI and three table URIs built by appending one path segment each,
 * e.g. Notes.CONTENT_URI is the base followed by /notes. Each nested class takes the _ID and
 * _COUNT column names from BaseColumns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The notes provider's URIs (authority com.zalrenex.maas360.notes), over the tables of
 * NotesDatabaseHelper.
 */
public final class NotesContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.zalrenex.maas360.notes");

    public static final class Notes implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(NotesContract.CONTENT_URI, "notes");
    }

    public static final class Folders implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(NotesContract.CONTENT_URI, "notesFolders");
    }

    public static final class Accounts implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(NotesContract.CONTENT_URI, "notesAccounts");
    }
}
