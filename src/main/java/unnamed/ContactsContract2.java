package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorEntityIterator;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The contract of the app's own contacts provider (authority com.zalrenex.maas360.providers.contacts,
 * ContactsProvider2): the contacts folders of each account, the raw contacts synced into them with
 * their data rows, the contacts made of them, the Exchange groups (dirty/deleted like the raw
 * contacts) and the EWS contact groups with their members.
 */
public final class ContactsContract2 {
    public static final String AUTHORITY = "com.zalrenex.maas360.providers.contacts";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /** The contacts; deleting it with an account narrows the delete to that account's contacts. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts");

    /**
     * Ids of the profile (the user's own contact) start here, above every other contact id.
     */
    public static final long PROFILE_MIN_ID = Long.MAX_VALUE - Integer.MAX_VALUE;

    public static boolean isProfileId(long id) {
        return id >= PROFILE_MIN_ID;
    }

    private ContactsContract2() {
    }

    /** The contacts folders of the accounts (table folders). */
    public static final class AccountsContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "folders");
    }

    /** The contacts as the lists show them: one per raw contact, with its display names and keys. */
    public static final class ContactNamesContract {
        public static final Uri CONTENT_URI = ContactsContract2.CONTENT_URI;
        /** Append the filter text as a path segment; it matches names, emails and phone numbers. */
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
        public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");

        /**
         * contacts/lookup/&lt;lookupKey&gt;/&lt;contactId&gt;: the key finds the contact even when its id
         * changed; without a key the plain contact URI is returned.
         */
        public static Uri getLookupUri(long contactId, String lookupKey) {
            if (lookupKey == null) {
                return ContentUris.withAppendedId(CONTENT_URI, contactId);
            }
            return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_LOOKUP_URI, Uri.encode(lookupKey)), contactId);
        }
    }

    /** The user's own contact, shown above the contacts. */
    public static final class HeaderRows {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "profile");
    }

    /** The raw contacts as their accounts sync them. */
    public static final class RawContacts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "raw_contacts");

        /**
         * Reads the rows of ContactEntitiesContract (or raw_contacts/#/entity) as one Entity per raw
         * contact, with a sub-value of ContactDataContract.CONTENT_URI for each of its data rows.
         */
        public static EntityIterator newEntityIterator(Cursor cursor) {
            return new EntityIteratorImpl(cursor);
        }
    }

    /** The raw contacts joined with their data rows, one row per data row (data_id). */
    public static final class ContactEntitiesContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "raw_contact_entities");
    }

    /** The data rows of the raw contacts, with the names and keys of their contacts. */
    public static final class ContactDataContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data");

        /**
         * The lookup URI of the contact a data row belongs to, or null when there is no such row.
         */
        public static Uri getContactLookupUri(ContentResolver resolver, Uri dataUri) {
            Cursor cursor = resolver.query(dataUri, new String[] {"contact_id", "lookup"}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    return ContactNamesContract.getLookupUri(cursor.getLong(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            return null;
        }
    }

    /** The groups of the Exchange contacts folders; raw contacts join them by group_membership rows. */
    public static final class DataRows {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups");
    }

    /** The EWS contact groups (distribution lists), ContactGroupRecord rows. */
    public static final class Data {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contact_groups");
    }

    /** The members of the EWS contact groups, ContactGroupMember rows. */
    public static final class GroupMembership {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contact_group_members");
    }

    /** The largest sizes the provider stores contact photos in (thumbnail_max_dim, display_max_dim). */
    public static final class DisplayPhoto {
        public static final Uri CONTENT_MAX_DIMENSIONS_URI = Uri.withAppendedPath(AUTHORITY_URI, "photo_dimensions");
    }

    /** Opens a contact from a badge, a photo or a name shown elsewhere in the app. */
    public static final class QuickContact {
        /**
         * Shows the contact of lookupUri in the app's own contact screen, placed at the view the user
         * touched. The mode and the excluded mimetypes only shape the platform's quick contact window,
         * which the app does not use.
         */
        public static void showQuickContact(Context context, View target, Uri lookupUri, int mode, String[] excludeMimes) {
            Intent intent = new Intent(Intent.ACTION_VIEW, lookupUri);
            intent.setPackage(context.getPackageName());
            int[] pos = new int[2];
            target.getLocationOnScreen(pos);
            intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + target.getWidth(), pos[1] + target.getHeight()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /** Chat presence of a contact (contact_presence). */
    public static final class Presence {
        public static int getPresenceIconResource(int status) {
            switch (status) {
                case 5:
                    return android.R.drawable.presence_online;
                case 4:
                    return android.R.drawable.presence_busy;
                case 3:
                case 2:
                    return android.R.drawable.presence_away;
                case 1:
                    return android.R.drawable.presence_invisible;
                case 0:
                default:
                    return android.R.drawable.presence_offline;
            }
        }
    }

    /** The columns of an entity row that belong to its data row rather than to the raw contact. */
    public static final Set<String> DATA_COLUMNS = new HashSet<String>(Arrays.asList("data_id", "mimetype",
            "is_primary", "is_super_primary", "data_version", "data1", "data2", "data3", "data4", "data5", "data6",
            "data7", "data8", "data9", "data10", "data11", "data12", "data13", "data14", "data15", "data_sync1",
            "data_sync2", "data_sync3", "data_sync4"));

    private static class EntityIteratorImpl extends CursorEntityIterator {
        EntityIteratorImpl(Cursor cursor) {
            super(cursor);
        }

        @Override
        public Entity getEntityAndIncrementCursor(Cursor cursor) {
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int dataIdColumn = cursor.getColumnIndex("data_id");
            long rawContactId = cursor.getLong(idColumn);
            String[] columns = cursor.getColumnNames();
            ContentValues values = new ContentValues();
            for (int i = 0; i < columns.length; i++) {
                if (!DATA_COLUMNS.contains(columns[i])) {
                    putColumn(values, columns[i], cursor, i);
                }
            }
            Entity entity = new Entity(values);
            // The rows of one raw contact follow each other; a raw contact without data has one row
            // with no data_id.
            do {
                if (rawContactId != cursor.getLong(idColumn)) {
                    break;
                }
                if (dataIdColumn >= 0 && !cursor.isNull(dataIdColumn)) {
                    ContentValues data = new ContentValues();
                    data.put("_id", cursor.getLong(dataIdColumn));
                    data.put("raw_contact_id", rawContactId);
                    for (int i = 0; i < columns.length; i++) {
                        if (i != dataIdColumn && DATA_COLUMNS.contains(columns[i])) {
                            putColumn(data, columns[i], cursor, i);
                        }
                    }
                    entity.addSubValue(ContactDataContract.CONTENT_URI, data);
                }
            } while (cursor.moveToNext());
            return entity;
        }

        private static void putColumn(ContentValues values, String column, Cursor cursor, int index) {
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(index));
                    break;
                default:
                    values.put(column, cursor.getString(index));
                    break;
            }
        }
    }
}
