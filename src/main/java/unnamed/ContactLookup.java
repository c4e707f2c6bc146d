package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactLookup {
    public static final String TAG = ContactLookup.class.getSimpleName();

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zalrenex.maas360.email.provider/recents");

    public static final Uri NOTIFIER_URI = Uri
            .parse("content://com.zalrenex.maas360.email.notifier/recents");

    /**
     * Both placeholders take the same escaped filter, so a row matches on either column; ESCAPE
     * '\' pairs with the escaping done in queryRecents.
     */
    public static final String FILTER_SELECTION = "(email LIKE ? ESCAPE '\\' COLLATE NOCASE) OR (displayName LIKE ? ESCAPE '\\' COLLATE NOCASE)";

    public static final String TABLE_NAME = "Recents";

    /**
     * Order and count matter: hasProjection compares this array to the cursor's column names
     * element by element.
     */
    public static final String[] PROJECTION = new String[] {

            // Columns for contact list projection
            "_id", "displayName", "email", "photoThumbnailUri",
            "lastUsedTime", "collation_key", "collation_first_char"

    };

    /**
     * Returns the first entry in the list whose email matches the entry's email, ignoring case,
     * or null if there is none.
     */
    public static ContactLookupResult findByEmail(final List<ContactLookupResult> results,
            final ContactLookupResult entry) {

        ContactLookupResult matched = null;
        for (ContactLookupResult r : results) {
            // An entry whose email is null never matches, since equalsIgnoreCase(null) is false
            // and null stored emails are skipped.
            if (r.mEmail != null && r.mEmail.equalsIgnoreCase(entry.mEmail)) {
                matched = r;
                break;
            }
        }

        return matched;

    }

    /**
     * Retrieve all recents entries for the supplied filter criteria, in order of descending time
     * last used with an optional limit on the number of rows
     *
     * @param context
     * @param filter string to match against email or display name (will match either)
     * @param limit maximum number of rows to return, or 0 to return all matching rows
     * @return List<ContactsLookupResult> list of recents entries in descending time last used
     *         order. Never null, check for empty to handle exceptions or no results
     */
    public static List<ContactLookupResult> queryRecents(Context context, String filter, int limit) {
        List<ContactLookupResult> recentsList = new ArrayList<ContactLookupResult>();

        if (filter != null) {
            // Sanitize filter so special characters get escaped
            filter = filter.replace("\\", "\\\\");
            filter = filter.replace("%", "\\%");
            filter = filter.replace("_", "\\_");
            filter = "%" + filter + "%";
        }

        Cursor cursor = null;
        try {
            // Query local database for all recents matching the provided filter
            cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    null,
                    filter != null ? FILTER_SELECTION : null,
                    filter != null ? new String[] {
                            filter, filter
                    } : null,
                    "lastUsedTime DESC"
                            + (limit > 0 ? " LIMIT " + limit : ""));

            // A null cursor throws here and is caught, so the caller gets an empty list.
            while (cursor.moveToNext()) {
                recentsList.add(new ContactLookupResult(cursor));
            }
        } catch (Exception e) {
            // Log the exception and return whatever was collected
            FileLogger.logError(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Return whatever we have found. If nothing is found and/or exceptions occurred, nothing
        // will be in the list
        return recentsList;
    }

    /**
     * Retrieve a count of all recents entries in the database
     *
     * @return int 0 or greater
     */
    public synchronized static int count(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            // Query local database for the recents count
            cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            // Unlike queryRecents, nothing is caught here, so query failures reach the caller.
            count = cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Indicates whether we have a valid cursor and whether the cursor returned has the column names
     * as we expect
     *
     * @param cursor
     * @return boolean
     */
    public static boolean hasProjection(Cursor cursor) {
        if (cursor != null) {
            // Arrays.equals requires the same names in the same order, so a reordered but
            // otherwise identical cursor fails.
            return Arrays.equals(PROJECTION, cursor.getColumnNames());
        } else {
            return false;
        }
    }

    /**
     * Merge the results of the auto complete query with the locally stored recently used extended
     * meta data.
     * <p>
     * This will perform various actions based upon matches and a 100 record limit including add,
     * delete and update of the recents database. These will be applied in batch to recents table in
     * an effort to just perform 1 call into the recents table.
     *
     * @param context
     * @param list
     */
    public static void merge(Context context, List<List<ContactLookupResult>> list) {
        // Loads every stored row, unfiltered and unlimited, so matching and the 100 row cap see
        // the whole table.
        List<ContactLookupResult> recents = queryRecents(context, null, 0);

        // Merge new data with existing
        // Process any matching result and flag as "updated" any changes
        for (List<ContactLookupResult> l : list) {
            for (ContactLookupResult entry : l) {
                // New entries are appended to recents, so a later entry in the input with the same
                // email updates the one just added instead of adding a duplicate.
                ContactLookupResult m = findByEmail(recents, entry);

                // New entry, simply add
                if (m == null) {
                    recents.add(entry);
                    FileLogger.logDebug(TAG, "Adding new recents entry: " + entry);
                } else {
                    // Update the display name, thumbnail and last used time
                    m.mDisplayName = entry.mDisplayName;
                    m.mPhotoThumbnailUri = entry.mPhotoThumbnailUri;
                    m.mLastUsedTime = entry.mLastUsedTime;
                    // On an entry not yet stored (mId 0) this flag has no effect, because the
                    // insert branch is checked first.
                    ContactLookupResult.setModified(m, true);

                    FileLogger.logDebug(TAG, "Updated recents entry: " + entry);
                }
            }

        }

        // Sort recents array by last used time
        Collections.sort(recents, new Comparator<ContactLookupResult>() {

            @Override
            public int compare(ContactLookupResult lhs, ContactLookupResult rhs) {
                int order = 0;
                long lhsTime = lhs.mLastUsedTime;
                long rhsTime = rhs.mLastUsedTime;

                // Compares instead of subtracting, so large time differences cannot overflow an
                // int. Equal times return 0, and the stable sort keeps stored rows ahead of newly
                // added ones.
                if (lhsTime < rhsTime) {
                    order = 1;
                } else if (lhsTime > rhsTime) {
                    order = -1;
                }

                return order;
            }
        });

        // Delete all items beyond the first 100
        if (recents.size() > 100) {
            // Indices from 100 upward are flagged. For example, 130 entries flags 30, the least
            // recently used.
            for (int i = 100; i < recents.size(); i++) {
                ContactLookupResult.setDeleted(recents.get(i), true);
                FileLogger.logDebug(TAG,
                        "Deleted recents entry because over DB limit: " + recents.get(i));
            }
        }

        // Create batch commands to apply any changes made
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        long id = 0;
        ContentValues values = null;
        // Entries that are neither new, deleted nor modified produce no operation.
        for (ContactLookupResult r : recents) {
            values = r.toContentValues();
            id = r.mId;

            // Process inserts
            if (id == 0 && !ContactLookupResult.isDeleted(r)) {
                operations.add(ContentProviderOperation.newInsert(CONTENT_URI).withValues(values)
                        .build());
            } else if (ContactLookupResult.isDeleted(r)) {
                operations.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(CONTENT_URI, id)).build());
            } else if (ContactLookupResult.isModified(r)) {
                operations.add(ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(CONTENT_URI, id))
                        .withValues(values).build());
            }
        }

        try {
            // Apply the transaction to the Recents table
            FileLogger.logInfo(TAG, "Applying " + operations.size() + " recents operations");
            // The authority must match the one in CONTENT_URI. A failed batch is only logged, and
            // the method still returns normally.
            context.getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", operations);
        } catch (Exception e) {
            FileLogger.logError(TAG, e);
        }

    }

    /**
     * Holds one recents row. The modified and deleted flags exist only in memory and are never
     * written by toContentValues.
     */
    public static class ContactLookupResult {
        public long mId;

        public String mDisplayName;

        public String mEmail;

        public String mPhotoThumbnailUri;

        public long mLastUsedTime;

        public boolean mModified;

        public boolean mDeleted;

        public ContactLookupResult(Cursor c) {
            // Every column must be present in the cursor; the constructor does not check for a
            // missing column.
            mId = c.getLong(c.getColumnIndex("_id"));
            mDisplayName = c.getString(c.getColumnIndex("displayName"));
            mEmail = c.getString(c.getColumnIndex("email"));
            mPhotoThumbnailUri = c.getString(c.getColumnIndex("photoThumbnailUri"));
            mLastUsedTime = c.getLong(c.getColumnIndex("lastUsedTime"));

        }

        /**
         * Creates a new, not yet stored entry last used now
         * 
         * @param name display name
         * @param email email address, trimmed if present
         * @param uri photo thumbnail uri
         */
        public ContactLookupResult(final String name, final String email, final Uri uri) {
            // An id of 0 marks an entry not yet stored; merge inserts such entries.
            mId = 0;
            mDisplayName = name;
            mEmail = email != null ? email.trim() : null;
            mPhotoThumbnailUri = uri != null ? uri.toString() : null;
            mLastUsedTime = System.currentTimeMillis();
        }

        public static boolean isModified(ContactLookupResult entry) {
            return entry.mModified;
        }

        public static boolean isDeleted(ContactLookupResult entry) {
            return entry.mDeleted;
        }

        public static void setModified(ContactLookupResult entry, boolean value) {
            entry.mModified = value;
        }

        public static void setDeleted(ContactLookupResult entry, boolean value) {
            entry.mDeleted = value;
        }

        /**
         * Omits _id and the flags, so the same values work for both insert and update.
         */
        public ContentValues toContentValues() {

            ContentValues values = new ContentValues();
            values.put("displayName", mDisplayName);
            values.put("email", mEmail);
            values.put("photoThumbnailUri", mPhotoThumbnailUri);
            values.put("lastUsedTime", mLastUsedTime);

            return values;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("RecentsEntry [mId=");
            builder.append(mId);
            builder.append(", mDisplayName=");
            builder.append(mDisplayName);
            builder.append(", mEmail=");
            builder.append(mEmail);
            builder.append(", mPhotoThumbnailUri=");
            builder.append(mPhotoThumbnailUri);
            builder.append(", mLastUsedTime=");
            builder.append(mLastUsedTime);
            builder.append(", mModified=");
            builder.append(mModified);
            builder.append(", mDeleted=");
            builder.append(mDeleted);
            builder.append("]");
            return builder.toString();
        }

    }

}
