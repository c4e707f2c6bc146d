/*
 * Turns contact data from an Exchange sync into batched content-provider operations against the
 * app's contacts provider, and does folder upkeep around that sync. OperationBatches is the entry
 * point: each add call goes to an OperationBatch, which compares the incoming fields with the
 * contact's existing data rows (an Entity) and then queues an update, a new insert, or nothing. A
 * new contact without an Entity gets a raw-contact insert first, and its data rows refer back to
 * that insert by index, so they have to land in the same batch. applyAll then applies every batch
 * in order under the sync task's lock. The static helpers build provider URIs carrying account,
 * folder and sync-adapter query parameters, clear dirty group rows, and delete a folder's raw
 * contacts.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class ExchangeContactSync {
    public static final String TAG;
    public static final String[] ID_PROJECTION;
    public static final String[] TITLE_PROJECTION;
    public static final String[] DIRTY_PROJECTION;
    /**
     * Shared empty list that syncEntries works on when there is no Entity. syncEntries only
     * removes rows it has matched, and this list has none, so it is never changed.
     */
    public static final ArrayList<Entity.NamedContentValues> EMPTY_SUB_VALUES;

    public static Uri withSyncAdapterFlag(final Uri uri) {
        // The caller_is_syncadapter=true parameter is added to every URI built in this class,
        // including the account and folder variants below.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Appends each email to matchers unless an earlier entry already had the same address. The
     * HashSet compares exactly, so "A@x" and "a@x" are both kept, even though EmailEntry.matches
     * ignores case. For example, entries a, b, a add only a and b, in that order.
     */
    public static void dedupeEmails(final ArrayList<EntryMatcher> matchers, final ArrayList<EmailEntry> emails) {
        final HashSet<String> set = new HashSet<>();
        for (final EmailEntry emailEntry : emails) {
            if (!set.contains(emailEntry.address)) {
                set.add(emailEntry.address);
                matchers.add(emailEntry);
            }
        }
    }

    public static Uri getRowUri(final Entity.NamedContentValues namedContentValues) {
        // The row's values must hold an _id. getAsLong returns null without one, and unboxing that
        // null for withAppendedId throws.
        return ContentUris.withAppendedId(namedContentValues.uri, namedContentValues.values.getAsLong("_id"));
    }

    public static void cleanDirtyGroups(final ContentResolver contentResolver, final String accountName, final String folderSourceId) {
        // DIRTY_PROJECTION has only _id, so column 0 of each dirty row is its id.
        final Cursor cursor = contentResolver.query(withAccountAndFolder(ContactsContract2.DataRows.CONTENT_URI, accountName, folderSourceId), ExchangeContactSync.DIRTY_PROJECTION, "dirty=1", null, null);
        try {
            if (cursor.getCount() > 0) {
                final ContentValues contentValues = new ContentValues();
                while (cursor.moveToNext()) {
                    final long groupId = cursor.getLong(0);
                    // The same ContentValues object is reused for every row. Each pass rewrites
                    // data1 of the matching group-membership rows with the id they already hold.
                    contentValues.put("data1", Long.valueOf(groupId));
                    contentResolver.update(ContactsContract2.ContactDataContract.CONTENT_URI, contentValues, "mimetype='vnd.android.cursor.item/vnd.maas360.group_membership' AND data1=?", new String[] { Long.toString(groupId) });
                }
                // The order is fixed: membership rows are updated first, then rows flagged
                // deleted=1 are removed, and only after that is dirty reset on every remaining row
                // of the folder. Resetting dirty earlier would hide the rows from the dirty=1
                // query on the next call.
                contentResolver.delete(withAccountAndFolder(ContactsContract2.DataRows.CONTENT_URI, accountName, folderSourceId), "deleted=1", null);
                contentValues.clear();
                contentValues.put("dirty", Integer.valueOf(0));
                // The selection is null, so dirty=0 is written to every row under this account and
                // folder URI, not only to the rows read above.
                contentResolver.update(withAccountAndFolder(ContactsContract2.DataRows.CONTENT_URI, accountName, folderSourceId), contentValues, null, null);
            }
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Looks up the folder row whose _id equals folderId and returns its source_id. Returns null
     * when the cursor is null or no row matches.
     */
    public static String getSourceId(final ContentResolver contentResolver, final String accountName, final int folderId) {
        final String[] selectionArgs = { String.valueOf(folderId) };
        final Cursor cursor = contentResolver.query(withAccount(ContactsContract2.AccountsContract.CONTENT_URI, accountName), new String[] { "source_id" }, "_id=?", selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Makes sure the contacts provider has the account's folder of the mailbox before its contacts
     * sync; the account's own contacts folder (66) is its primary one.
     */
    public static void prepareAccount(final Context context, final EmailAccount emailAccount, final Mailbox2 mailbox) {
        ContactFolderManager.upsertFolder(context, emailAccount, mailbox, mailbox.type == 66);
    }

    public static Uri withAccount(final Uri uri, final String accountName) {
        // Scopes the URI to one account and a fixed account type. The provider uses these
        // parameters to limit queries and writes to that account.
        return uri.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", "com.zalrenex.maas360.exchange").appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    public static Uri withAccountAndFolder(final Uri uri, final String accountName, final String folderSourceId) {
        // Same as withAccount, plus folder_source_id, which narrows the scope to one folder of the
        // account.
        return uri.buildUpon().appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", "com.zalrenex.maas360.exchange").appendQueryParameter("folder_source_id", folderSourceId).appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Removes every raw contact of one mailbox folder. It finds the folder's local _id from its
     * server id first, because the raw-contact delete selects by folder_id.
     */
    public static void deleteContactFolder(final Context context, final EmailAccount emailAccount, final Mailbox2 mailbox2) {
        final Uri rawContactsUri = withAccountAndFolder(ContactsContract2.RawContacts.CONTENT_URI, emailAccount.emailAddress, mailbox2.serverId);
        final Uri foldersUri = withAccount(ContactsContract2.AccountsContract.CONTENT_URI, emailAccount.emailAddress);
        long folderId;
        Cursor cursor = null;
        try {
            // The folder table is looked up by source_id, which holds the mailbox serverId.
            cursor = context.getContentResolver().query(foldersUri, new String[] { "_id" }, "source_id=?", new String[] { mailbox2.serverId }, null);
            if (cursor.moveToFirst()) {
                folderId = cursor.getLong(0);
            }
            else {
                // An id of 0 means no folder row was found, so the delete below is skipped.
                folderId = 0L;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (folderId > 0L) {
            // The delete count is only logged. It does not change what the method returns.
            final int delete = context.getContentResolver().delete(rawContactsUri, "folder_id=?", new String[] { String.valueOf(folderId) });
            FileLogger.logInfo(ExchangeContactSync.TAG, new String[] { "Delete uri:" + rawContactsUri + " results: " + delete });
        }
        else {
            FileLogger.logInfo(ExchangeContactSync.TAG, "Cannot find contact folder id for folder source id " + mailbox2.serverId);
        }
    }

    static {
        TAG = "Wk";
        ID_PROJECTION = new String[] { "_id" };
        TITLE_PROJECTION = new String[] { "title" };
        // Has the same single _id column as ID_PROJECTION. cleanDirtyGroups reads it as column 0.
        DIRTY_PROJECTION = new String[] { "_id" };
        EMPTY_SUB_VALUES = new ArrayList<Entity.NamedContentValues>();
    }

    /**
     * Holds one ordered list of operations to apply together with applyBatch. Back references in
     * it are indices into this same list, so a data row of a new contact is valid only in the
     * batch that holds that contact's insert.
     */
    public static class OperationBatch extends ArrayList<ContentProviderOperation>
    {
        private static final long serialVersionUID = 1L;
        /**
         * Counts calls to add on this batch, starting at 0. It therefore equals the index the next
         * added operation will get.
         */
        public int operationCount;
        /**
         * Index in this batch of the latest raw-contact insert. New data rows without an Entity
         * back-reference this index to get their raw_contact_id.
         */
        public int lastRowIndex;
        /**
         * Records the index of every raw-contact insert in this batch. The array size is fixed at
         * construction, so more inserts than backReferenceCapacity would throw
         * ArrayIndexOutOfBoundsException.
         */
        public int[] backReferences;
        public int backReferenceCount;
        /**
         * Null until execute applies the batch. It stays null when the session is stopped, the
         * batch is empty, or applyBatch throws.
         */
        public ContentProviderResult[] results;
        public String accountName;
        public String folderSourceId;
        public EasSyncTask session;

        public OperationBatch(final int backReferenceCapacity, final String accountName, final String folderSourceId, final EasSyncTask session) {
            this.operationCount = 0;
            this.lastRowIndex = 0;
            this.backReferences = null;
            this.backReferenceCount = 0;
            this.results = null;
            this.backReferences = new int[backReferenceCapacity];
            this.accountName = accountName;
            this.folderSourceId = folderSourceId;
            this.session = session;
        }

        public static int getOperationCount(final OperationBatch operationBatch) {
            return operationBatch.operationCount;
        }

        /**
         * Writes first and last name to the single personal row, reusing an existing row if the
         * Entity has one. It queues nothing when both names already match, or when the data has no
         * field set.
         */
        public void addPersonal(final Entity entity, final PersonalData personalData) {
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.eas_personal");
            final ContentValues values = builder.values;
            // values is null for a new insert, so the equality check only runs against an existing
            // row.
            if (values != null && this.valueEquals(values, "data2", personalData.firstName) && this.valueEquals(values, "data4", personalData.lastName)) {
                return;
            }
            // Note that by this point findOrCreateBuilder has already taken any existing personal
            // row out of the Entity's sub-values, even if nothing is queued.
            if (!personalData.hasAnyField()) {
                return;
            }
            builder.withValue("data4", personalData.lastName);
            builder.withValue("data2", personalData.firstName);
            this.add(builder.build3());
        }
        
        public void addPhone(final Entity entity, final int type, final String number) {
            // Looks for an existing phone row with this data2 type. Only data1 is compared below,
            // so a row of the same type and number needs no write.
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.phone_v2", type);
            final ContentValues values = typedBuilder.values;
            if (values != null && this.valueEquals(values, "data1", number)) {
                return;
            }
            typedBuilder.withValue("data2", type);
            typedBuilder.withValue("data1", number);
            this.add(typedBuilder.build3());
        }
        
        public void addPhoto(final Entity entity, final String base64Photo) {
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.photo");
            // Stores the decoded bytes in data15. There is no check against the existing photo, so
            // an operation is queued on every call. Base64.decode throws IllegalArgumentException
            // on malformed input.
            builder.withValue("data15", Base64.decode(base64Photo, Base64.DEFAULT));
            this.add(builder.build3());
        }
        
        public void addPostalAddress(final Entity entity, final int type, final String street, final String city, final String region, final String country, final String postalCode) {
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.postal-address_v2", type);
            final ContentValues values = typedBuilder.values;
            // All five address columns must match for the write to be skipped. A missing or null
            // stored column equals a null or empty incoming value, as valueEquals defines.
            if (values != null && this.valueEquals(values, "data7", city) && this.valueEquals(values, "data4", street) && this.valueEquals(values, "data10", country) && this.valueEquals(values, "data9", postalCode) && this.valueEquals(values, "data8", region)) {
                return;
            }
            typedBuilder.withValue("data2", type);
            typedBuilder.withValue("data7", city);
            typedBuilder.withValue("data4", street);
            typedBuilder.withValue("data10", country);
            typedBuilder.withValue("data9", postalCode);
            typedBuilder.withValue("data8", region);
            this.add(typedBuilder.build3());
        }
        
        public void addRelation(final Entity entity, final int type, final String name) {
            // Relation rows are keyed by data2 type, and name is compared through data1.
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.relation", type);
            final ContentValues values = typedBuilder.values;
            if (values != null && this.valueEquals(values, "data1", name)) {
                return;
            }
            typedBuilder.withValue("data2", type);
            typedBuilder.withValue("data1", name);
            this.add(typedBuilder.build3());
        }
        
        /**
         * Makes the contact's rows of one mimetype (and type, unless type is -1) match a list of
         * entries, writing at most maxRows rows. Entries that match an existing row are left
         * alone. Others get new rows while the count is below maxRows, and any still left
         * overwrite unmatched existing rows. For example, with maxRows 3, rows a, b, c and entries
         * a, d: a matches, and d finds the count at 3, so it overwrites b. Row c is untouched.
         */
        public void syncEntries(final Entity entity, final ArrayList<EntryMatcher> matchers, final String mimeType, final int type, final int maxRows) {
            ArrayList<Entity.NamedContentValues> values = ExchangeContactSync.EMPTY_SUB_VALUES;
            ArrayList<Entity.NamedContentValues> arrayList;
            if (entity != null) {
                // extractMatching gets a copy, so it removes rows only from that copy. Rows this
                // method claims are removed further down from the list getSubValues returns.
                values = this.extractMatching(new ArrayList<Entity.NamedContentValues>(entity.getSubValues()), type, mimeType);
                arrayList = entity.getSubValues();
            }
            else {
                arrayList = values;
            }
            final ArrayList<EntryMatcher> leftOver = new ArrayList<EntryMatcher>();
            // Starts at the number of existing rows, so maxRows caps existing plus newly inserted
            // rows.
            int size = values.size();
            for (final EntryMatcher entryMatcher : matchers) {
                boolean found = false;
                for (final Entity.NamedContentValues namedContentValues : values) {
                    final ContentValues contentValues = namedContentValues.values;
                    final String asString = contentValues.getAsString("data1");
                    int intValue;
                    // A row without data2 reaches matches with type -1.
                    if (contentValues.containsKey("data2")) {
                        intValue = contentValues.getAsInteger("data2").intValue();
                    }
                    else {
                        intValue = -1;
                    }
                    if (entryMatcher.matches(intValue, asString)) {
                        found = true;
                        // Mark the row as matched so it is not overwritten below
                        contentValues.put("com.zalrenex.maas360.exchange.FOUND_ROW", Boolean.TRUE);
                        arrayList.remove(namedContentValues);
                        break;
                    }
                }
                if (found) {
                    continue;
                }
                // An entry that matches no row gets a fresh insert only while the running count is
                // below maxRows.
                if (size < maxRows) {
                    final OperationBuilder dataBuilder = this.newDataBuilder(entity, mimeType);
                    entryMatcher.applyTo(dataBuilder);
                    this.add(dataBuilder.build3());
                    ++size;
                }
                else {
                    leftOver.add(entryMatcher);
                }
            }
            // No room for new rows: reuse existing rows that were not matched
            for (final EntryMatcher entryMatcher2 : leftOver) {
                // Each leftover entry takes the first row not yet marked as found. If every row is
                // already claimed, the entry gets no operation at all.
                for (final Entity.NamedContentValues namedContentValues : values) {
                    if (!namedContentValues.values.containsKey("com.zalrenex.maas360.exchange.FOUND_ROW")) {
                        final OperationBuilder operationBuilder = new OperationBuilder(ContentProviderOperation.newUpdate(ExchangeContactSync.withSyncAdapterFlag(getRowUri(namedContentValues))), namedContentValues);
                        entryMatcher2.applyTo(operationBuilder);
                        this.add(operationBuilder.build3());
                        // The marker is set after build3, so it is not in the update. It keeps the
                        // next leftover entry from picking the same row.
                        namedContentValues.values.put("com.zalrenex.maas360.exchange.FOUND_ROW", Boolean.TRUE);
                        arrayList.remove(namedContentValues);
                        break;
                    }
                }
            }
        }
        
        public void addWebsite(final Entity entity, final String url) {
            // Uses type -1, so any existing website row is reused whatever its type. New and
            // updated rows are always written with type 5.
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.website");
            final ContentValues values = builder.values;
            if (values != null && this.valueEquals(values, "data1", url)) {
                return;
            }
            builder.withValue("data2", 5);
            builder.withValue("data1", url);
            this.add(builder.build3());
        }
        
        public void updateWeightedRank(final Entity entity, final String weightedRank) {
            // lastRowIndex is used only when there is no Entity. In that case it is the in-batch
            // index of the contact's insert.
            int rawContactId = this.lastRowIndex;
            if (entity != null) {
                rawContactId = entity.getEntityValues().getAsInteger("_id");
            }
            final ContentProviderOperation.Builder newUpdate = ContentProviderOperation.newUpdate(ExchangeContactSync.withAccountAndFolder(ContactsContract2.RawContacts.CONTENT_URI, this.accountName, this.folderSourceId));
            if (entity != null) {
                newUpdate.withSelection("_id=?", new String[] { String.valueOf(rawContactId) });
            }
            else {
                // The "0" is only a placeholder. withSelectionBackReference replaces selection
                // argument 0 with the id produced by the insert at lastRowIndex once the batch
                // runs.
                newUpdate.withSelection("_id=?", new String[] { "0" });
                newUpdate.withSelectionBackReference(0, rawContactId);
            }
            newUpdate.withValue("weighted_rank", weightedRank);
            this.add(newUpdate.build());
        }
        
        /**
         * Returns an update builder over a matching existing row, with values set to that row's
         * current values, or else an insert builder whose values is null. The add methods test
         * that null to tell the two cases apart.
         */
        public OperationBuilder findExistingOrNew(final Entity entity, final String mimeType, final int type, final String value) {
            OperationBuilder operationBuilder = null;
            if (entity != null) {
                // removeMatching takes the chosen row out of the Entity's sub-values, so a later
                // lookup for the same mimetype cannot pick it again.
                final Entity.NamedContentValues removeMatching = this.removeMatching(entity.getSubValues(), mimeType, type, value);
                if (removeMatching != null) {
                    operationBuilder = new OperationBuilder(ContentProviderOperation.newUpdate(ExchangeContactSync.withSyncAdapterFlag(getRowUri(removeMatching))), removeMatching);
                }
            }
            if (operationBuilder == null) {
                operationBuilder = this.newDataBuilder(entity, mimeType);
            }
            return operationBuilder;
        }
        
        /**
         * Compares a stored column with an expected string. When the column is present and
         * non-null, it must equal the expected value exactly (case-sensitive). When it is absent
         * or null, only a null or empty expected value counts as equal. For example, stored "Ann"
         * vs null gives false, and a missing column vs "" gives true.
         */
        public final boolean valueEquals(final ContentValues contentValues, final String key, final String expected) {
            if (contentValues.containsKey(key) && contentValues.getAsString(key) != null) {
                return expected != null && contentValues.getAsString(key).equals(expected);
            }
            return expected == null || expected.length() == 0;
        }
        
        public void addDelete(final long rawContactId) {
            // Deletes the raw contact by its id URI with only the sync-adapter flag, without the
            // account and folder parameters the insert uses.
            this.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract2.RawContacts.CONTENT_URI, rawContactId).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()).build());
        }
        
        public void execute() throws OperationApplicationException, RemoteException {
            // The session's sync lock is held while the stopped check and applyBatch run, so a
            // stop cannot slip in between them.
            synchronized (this.session.getSyncLock()) {
                if (!this.session.isStopped() && !this.isEmpty()) {
                    FileLogger.logDebug(ExchangeContactSync.TAG, "Executing " + this.size() + " CPO's");
                    // Operations run in list order, which back references need. applyBatch applies
                    // them against the app's contacts authority.
                    this.results = this.session.contentResolver.applyBatch("com.zalrenex.maas360.providers.contacts", this);
                }
            }
        }
        
        @Override
        public boolean add(final ContentProviderOperation contentProviderOperation) {
            super.add(contentProviderOperation);
            // operationCount must rise with each element, because addInsert reads it as the index
            // of the next operation.
            ++this.operationCount;
            return true;
        }
        
        /**
         * Finds a data row of this mimetype and removes it from the list. When value is non-null,
         * data1 must equal it exactly. Otherwise, when type is 0 or more, a row's data2 must equal
         * type, but rows without a data2 key match any type. The loop does not stop at the first
         * hit, so with several qualifying rows the last one is returned.
         */
        public final Entity.NamedContentValues removeMatching(final ArrayList<Entity.NamedContentValues> list, final String mimeType, final int type, final String value) {
            Entity.NamedContentValues namedContentValues = null;
            for (final Entity.NamedContentValues namedContentValues2 : list) {
                final Uri uri = namedContentValues2.uri;
                final ContentValues values = namedContentValues2.values;
                // Only rows under the contact-data URI are considered. A matching row must carry a
                // mimetype, because equals is called on it directly.
                if (ContactsContract2.ContactDataContract.CONTENT_URI.equals(uri) && values.getAsString("mimetype").equals(mimeType)) {
                    if (value != null) {
                        if (!values.getAsString("data1").equals(value)) {
                            continue;
                        }
                    }
                    else if (type >= 0 && values.containsKey("data2") && (values.getAsInteger("data2") == null || values.getAsInteger("data2").intValue() != type)) {
                        continue;
                    }
                    namedContentValues = namedContentValues2;
                }
            }
            if (namedContentValues != null) {
                list.remove(namedContentValues);
            }
            return namedContentValues;
        }
        
        /**
         * Returns every data row of the mimetype whose data2 equals type, or any type when type is
         * -1, and removes those rows from the list. With a type other than -1, each row of that
         * mimetype needs a data2 value.
         */
        public final ArrayList<Entity.NamedContentValues> extractMatching(final ArrayList<Entity.NamedContentValues> list, final int type, final String mimeType) {
            final ArrayList<Entity.NamedContentValues> matches = new ArrayList<Entity.NamedContentValues>();
            for (final Entity.NamedContentValues namedContentValues : list) {
                final Uri uri = namedContentValues.uri;
                final ContentValues values = namedContentValues.values;
                if (ContactsContract2.ContactDataContract.CONTENT_URI.equals(uri) && values.getAsString("mimetype").equals(mimeType) && (type == -1 || type == values.getAsInteger("data2").intValue())) {
                    matches.add(namedContentValues);
                }
            }
            // Matches are removed in a second loop. Removing from the list inside the for-each
            // above would throw ConcurrentModificationException.
            for (final Entity.NamedContentValues match : matches) {
                list.remove(match);
            }
            return matches;
        }
        
        /**
         * Queues a raw-contact insert carrying the server source id, and records its in-batch
         * index as the target for the new contact's data rows. For example, if the batch already
         * holds 5 operations, the insert sits at index 5 and later data rows back-reference 5.
         */
        public void addInsert(final String sourceId) {
            final ContentProviderOperation.Builder newInsert = ContentProviderOperation.newInsert(ExchangeContactSync.withAccountAndFolder(ContactsContract2.RawContacts.CONTENT_URI, this.accountName, this.folderSourceId));
            final ContentValues contentValues = new ContentValues();
            contentValues.put("sourceid", sourceId);
            newInsert.withValues(contentValues);
            // This must be read before add, because add increments operationCount.
            this.lastRowIndex = this.operationCount;
            this.backReferences[this.backReferenceCount++] = this.lastRowIndex;
            this.add(newInsert.build());
        }
        
        public void addEvent(final Entity entity, final String birthday) {
            // Birthday rows are looked up with the fixed type 3 and written with it.
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.contact_event", 3);
            final ContentValues values = typedBuilder.values;
            // The stored data1 is compared with the raw input string, not with the date formatted
            // below.
            if (values != null && this.valueEquals(values, "data1", birthday)) {
                return;
            }
            // The parsed instant is read in GMT. A time of 12:00 or later moves it to the next day
            // before only the date is kept. For example, 23:00 GMT on 14 May is stored as 15 May,
            // while 11:00 GMT on 14 May stays 14 May.
            final long millis = CollectionUtils.parseDateTime(birthday);
            final GregorianCalendar gregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            gregorianCalendar.setTimeInMillis(millis);
            if (gregorianCalendar.get(Calendar.HOUR_OF_DAY) >= 12) {
                gregorianCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            typedBuilder.withValue("data1", CollectionUtils.format("yyyy-MM-dd", gregorianCalendar.getTime()));
            typedBuilder.withValue("data2", 3);
            this.add(typedBuilder.build3());
        }
        
        public void addBusiness(final Entity entity, final BusinessData businessData) {
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.eas_business");
            final ContentValues values = builder.values;
            // The business row is skipped when job title, department and company all match, or
            // when none of the three is set. The check on the stored row comes before hasAnyField.
            if (values != null && this.valueEquals(values, "data8", businessData.jobTitle) && this.valueEquals(values, "data6", businessData.department) && this.valueEquals(values, "data7", businessData.company)) {
                return;
            }
            if (!businessData.hasAnyField()) {
                return;
            }
            builder.withValue("data8", businessData.jobTitle);
            builder.withValue("data6", businessData.department);
            builder.withValue("data7", businessData.company);
            this.add(builder.build3());
        }
        
        /**
         * Starts an insert of a data row of this mimetype. An existing contact is linked by its
         * raw-contact _id. A new contact is linked by a back reference to lastRowIndex, so
         * addInsert for that contact must come earlier in this same batch.
         */
        public final OperationBuilder newDataBuilder(final Entity entity, final String mimeType) {
            int rawContactId = this.lastRowIndex;
            if (entity != null) {
                rawContactId = entity.getEntityValues().getAsInteger("_id");
            }
            final OperationBuilder operationBuilder = new OperationBuilder(ContentProviderOperation.newInsert(ExchangeContactSync.withSyncAdapterFlag(ContactsContract2.ContactDataContract.CONTENT_URI)));
            if (entity == null) {
                operationBuilder.withBackReference("raw_contact_id", this.lastRowIndex);
            }
            else {
                // For an existing contact, rawContactId comes from the Entity's _id, not from
                // lastRowIndex.
                operationBuilder.withValue("raw_contact_id", rawContactId);
            }
            operationBuilder.withValue("mimetype", mimeType);
            return operationBuilder;
        }
        
        public final OperationBuilder findOrCreateTypedBuilder(final Entity entity, final String mimeType, final int type) {
            return this.findExistingOrNew(entity, mimeType, type, null);
        }
        
        /**
         * Writes children into data2 through data9 in order. A list longer than the 8 names in
         * ChildColumns.COLUMNS throws ArrayIndexOutOfBoundsException. No comparison with the
         * stored row is made, so an operation is queued on every call.
         */
        public void addChildren(final Entity entity, final ArrayList<String> children) {
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.eas_children");
            int index = 0;
            for (final String child : children) {
                builder.withValue(ChildColumns.COLUMNS[index], child);
                ++index;
            }
            this.add(builder.build3());
        }
        
        public final OperationBuilder findOrCreateBuilder(final Entity entity, final String mimeType) {
            return this.findExistingOrNew(entity, mimeType, -1, null);
        }
        
        public void addName(final Entity entity, final String prefix, final String givenName, final String familyName, final String middleName, final String suffix, final String phoneticMiddleName, final String phoneticGivenName, final String phoneticFamilyName) {
            final OperationBuilder builder = this.findOrCreateBuilder(entity, "vnd.android.cursor.item/vnd.maas360.name");
            final ContentValues values = builder.values;
            // All seven compared name columns must match for the write to be skipped.
            // phoneticMiddleName is not compared or written.
            if (values != null && this.valueEquals(values, "data2", givenName) && this.valueEquals(values, "data3", familyName) && this.valueEquals(values, "data5", middleName) && this.valueEquals(values, "data4", prefix) && this.valueEquals(values, "data7", phoneticGivenName) && this.valueEquals(values, "data9", phoneticFamilyName) && this.valueEquals(values, "data6", suffix)) {
                return;
            }
            builder.withValue("data2", givenName);
            builder.withValue("data3", familyName);
            builder.withValue("data5", middleName);
            builder.withValue("data6", suffix);
            builder.withValue("data7", phoneticGivenName);
            builder.withValue("data9", phoneticFamilyName);
            builder.withValue("data4", prefix);
            this.add(builder.build3());
        }
        
        public void addNickname(final Entity entity, final String nickname) {
            // Nickname rows use type 1 both for the lookup and for what is written.
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.nickname", 1);
            final ContentValues values = typedBuilder.values;
            if (values != null && this.valueEquals(values, "data1", nickname)) {
                return;
            }
            typedBuilder.withValue("data2", 1);
            typedBuilder.withValue("data1", nickname);
            this.add(typedBuilder.build3());
        }
        
        public void addNote(final Entity entity, final String note) {
            // The lookup runs before the null check. It has already taken any existing note row
            // out of the Entity's sub-values, even when the method then returns.
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.note", -1);
            final ContentValues values = typedBuilder.values;
            if (note == null) {
                return;
            }
            // Line endings are normalised before the comparison, so "a\r\nb" matches a stored
            // "a\nb".
            final String replaceAll = note.replaceAll("\r\n", "\n");
            if (values != null && this.valueEquals(values, "data1", replaceAll)) {
                return;
            }
            final int length = replaceAll.length();
            int n;
            // Advances n past leading whitespace. n reaches length only when every character is
            // whitespace, which includes the empty string.
            for (n = 0; n < length && Character.isWhitespace(replaceAll.charAt(n)); ++n) {}
            // Skip notes that are only whitespace
            if (n == length) {
                return;
            }
            typedBuilder.withValue("data1", replaceAll);
            this.add(typedBuilder.build3());
        }
        
        public void addOrganization(final Entity entity, final int type, final String company, final String title, final String department, final String phoneticName, final String officeLocation) {
            final OperationBuilder typedBuilder = this.findOrCreateTypedBuilder(entity, "vnd.android.cursor.item/vnd.maas360.organization", type);
            final ContentValues values = typedBuilder.values;
            // The organization row is found by its data2 type. It is left alone when company,
            // phonetic name, department, title and office location all match.
            if (values != null && this.valueEquals(values, "data1", company) && this.valueEquals(values, "data8", phoneticName) && this.valueEquals(values, "data5", department) && this.valueEquals(values, "data4", title) && this.valueEquals(values, "data9", officeLocation)) {
                return;
            }
            typedBuilder.withValue("data2", type);
            typedBuilder.withValue("data1", company);
            typedBuilder.withValue("data4", title);
            typedBuilder.withValue("data5", department);
            typedBuilder.withValue("data8", phoneticName);
            typedBuilder.withValue("data9", officeLocation);
            this.add(typedBuilder.build3());
        }
    }
    
    /**
     * Wraps a provider operation builder together with the row values it starts from. values is
     * non-null only for updates of existing rows.
     */
    public static class OperationBuilder
    {
        /**
         * ContentProviderOperation.Builder object, which is used to build up the ContentProviderOperation object
         */
        public ContentProviderOperation.Builder builder;
        /**
         * ContentValues object, holding the existing values of the data row, if any
         */
        public ContentValues values;
        
        /**
         * Create a builder for an existing data row.
         * @param builder the operation builder
         * @param namedValues the row's current values
         */
        public OperationBuilder(final ContentProviderOperation.Builder builder, final Entity.NamedContentValues namedValues) {
            this.builder = builder;
            this.values = namedValues.values;
        }
        
        /**
         * Create a builder for an insert.
         * @param builder the operation builder
         */
        public OperationBuilder(final ContentProviderOperation.Builder builder) {
            // values stays null here, and the add methods of OperationBatch read null as "no
            // existing row to compare".
            this.builder = builder;
        }
        
        /**
         * Set a column value within the ContentProviderOperation builder
         * @param key the column name
         * @param value the column value
         * @return the builder, for call-chaining
         */
        public OperationBuilder withValue(final String key, final Object value) {
            this.builder.withValue(key, value);
            return this;
        }
        
        /**
         * Set a column value back-reference within the ContentProviderOperation builder
         * @param key the column name
         * @param reference the back reference
         * @return the builder, for call-chaining
         */
        public OperationBuilder withBackReference(final String key, final int reference) {
            this.builder.withValueBackReference(key, reference);
            return this;
        }
        
        /**
         * Build the ContentProviderOperation
         * @return the ContentProviderOperation
         */
        public ContentProviderOperation build3() {
            // A new ContentProviderOperation is produced from the builder's current state on each
            // call.
            return this.builder.build();
        }
    }
    
    public static final class BusinessData
    {
        public String jobTitle;
        public String department;
        public String company;
        /** Kept on the server as extended properties of the contact */
        public String customerId;
        public String governmentId;
        public String accountName;
        
        public boolean hasAnyField() {
            // Only department, company and jobTitle count. An empty string counts as set here.
            return this.department != null || this.company != null || this.jobTitle != null;
        }
    }
    
    public static final class PostalAddressData
    {
        public String poBox;
        public String extended;
        public String street;
        public String locality;
        public String country;
        public String state;
        public String postalCode;
        
        public boolean hasAnyField() {
            // state and postalCode are not counted, so data with only those two set reports false.
            return this.poBox != null || this.extended != null || this.street != null || this.country != null || this.locality != null;
        }
    }
    
    public static final class PersonalData
    {
        public String firstName;
        public String lastName;
        public String anniversary;
        
        public boolean hasAnyField() {
            // anniversary is not counted. Only the two name fields decide this.
            return this.firstName != null || this.lastName != null;
        }
    }

    /**
     * Splits the operations of one sync into OperationBatch objects of about 64 operations each,
     * so that each applyBatch call stays bounded. Every batch gets the same account, folder,
     * session and back-reference capacity.
     */
    public static class OperationBatches
    {
        public LinkedList<OperationBatch> batches;
        /**
         * Passed to each new OperationBatch as the size of its backReferences array. It is not the
         * per-batch operation limit, which is fixed at 64 in currentBatch.
         */
        public int batchLimit;
        public String accountName;
        public String folderSourceId;
        public EasSyncTask session;
        
        public OperationBatches(final int batchLimit, final String accountName, final String folderSourceId, final EasSyncTask session) {
            (this.batches = new LinkedList<OperationBatch>()).add(new OperationBatch(batchLimit, accountName, folderSourceId, session));
            this.batchLimit = batchLimit;
            this.accountName = accountName;
            this.folderSourceId = folderSourceId;
            this.session = session;
        }
        
        public void add2(final ContentProviderOperation contentProviderOperation) {
            // Goes through currentBatch, so a raw operation may open a new batch.
            this.batchFor(false).add(contentProviderOperation);
        }
        
        public void addEvent(final Entity entity, final String birthday) {
            // For a new contact (Entity null) the row goes to the last batch whatever its size, so
            // it stays with the contact's insert. For an existing contact, currentBatch may open a
            // new batch first.
            this.batchFor(entity == null).addEvent(entity, birthday);
        }
        
        public void addBusiness(final Entity entity, final BusinessData businessData) {
            this.batchFor(entity == null).addBusiness(entity, businessData);
        }
        
        public void addChildren(final Entity entity, final ArrayList<String> children) {
            this.batchFor(entity == null).addChildren(entity, children);
        }
        
        public void addName(final Entity entity, final String prefix, final String givenName, final String familyName, final String middleName, final String suffix, final String phoneticMiddleName, final String phoneticGivenName, final String phoneticFamilyName) {
            this.batchFor(entity == null).addName(entity, prefix, givenName, familyName, middleName, suffix, phoneticMiddleName, phoneticGivenName, phoneticFamilyName);
        }
        
        public void addNickname(final Entity entity, final String nickname) {
            this.batchFor(entity == null).addNickname(entity, nickname);
        }
        
        public void addNote(final Entity entity, final String note) {
            this.batchFor(entity == null).addNote(entity, note);
        }
        
        public void addOrganization(final Entity entity, final int type, final String company, final String title, final String department, final String phoneticName, final String officeLocation) {
            this.batchFor(entity == null).addOrganization(entity, type, company, title, department, phoneticName, officeLocation);
        }
        
        public void addPersonal(final Entity entity, final PersonalData personalData) {
            this.batchFor(entity == null).addPersonal(entity, personalData);
        }
        
        public void addPhone(final Entity entity, final int type, final String number) {
            this.batchFor(entity == null).addPhone(entity, type, number);
        }
        
        public void addPhoto(final Entity entity, final String base64Photo) {
            this.batchFor(entity == null).addPhoto(entity, base64Photo);
        }
        
        public void addPostalAddress(final Entity entity, final int type, final String street, final String city, final String region, final String country, final String postalCode) {
            this.batchFor(entity == null).addPostalAddress(entity, type, street, city, region, country, postalCode);
        }
        
        public void addRelation(final Entity entity, final int type, final String name) {
            this.batchFor(entity == null).addRelation(entity, type, name);
        }
        
        public void syncEntries(final Entity entity, final ArrayList<EntryMatcher> matchers, final String mimeType, final int type, final int maxRows) {
            this.batchFor(entity == null).syncEntries(entity, matchers, mimeType, type, maxRows);
        }
        
        public void addWebsite(final Entity entity, final String url) {
            this.batchFor(entity == null).addWebsite(entity, url);
        }
        
        public void updateWeightedRank(final Entity entity, final String weightedRank) {
            this.batchFor(entity == null).updateWeightedRank(entity, weightedRank);
        }
        
        public void addDelete(final long rawContactId) {
            // Deletes refer to a stored id, not to a back reference, so they can go to a new
            // batch.
            this.currentBatch().addDelete(rawContactId);
        }
        
        /**
         * Applies the batches in the order they were created. A failure in one batch is logged and
         * does not stop the later ones. The operations of the failed batch are simply not applied.
         */
        public void applyAll() {
            FileLogger.logDebug(ExchangeContactSync.TAG, "Found " + this.batches.size() + " batches of each apprx. 64 to apply");
            for (final OperationBatch operationBatch : this.batches) {
                FileLogger.logDebug(ExchangeContactSync.TAG, "Executing batch with size " + operationBatch.size());
                try {
                    operationBatch.execute();
                }
                catch (RemoteException ex) {
                    FileLogger.logError(ExchangeContactSync.TAG, ex, "Failed apply batch: " + ex.getCause());
                }
                catch (OperationApplicationException ex2) {
                    FileLogger.logError(ExchangeContactSync.TAG, ex2, "Failed apply batch");
                }
                catch (Exception ex3) {
                    FileLogger.logError(ExchangeContactSync.TAG, ex3, "Failed apply batch");
                }
            }
            FileLogger.logDebug(ExchangeContactSync.TAG, "Finished: " + this.batches.size() + " batches of each apprx. 64 to apply");
        }
        
        public List<OperationBatch> getBatches() {
            return this.batches;
        }
        
        // Starts a new batch once the last one holds 64 operations
        public final OperationBatch currentBatch() {
            OperationBatch operationBatch = this.batches.getLast();
            // The check happens only when a batch is fetched. Rows added through batchFor(true)
            // can push the last batch past 64.
            if (OperationBatch.getOperationCount(operationBatch) >= 64) {
                operationBatch = new OperationBatch(this.batchLimit, this.accountName, this.folderSourceId, this.session);
                this.batches.add(operationBatch);
            }
            return operationBatch;
        }
        
        // Rows of a newly inserted contact stay in the batch holding its insert, so back references resolve
        public final OperationBatch batchFor(final boolean sameBatch) {
            // sameBatch is true for rows of a new contact. Those rows skip the size check.
            if (!sameBatch) {
                return this.currentBatch();
            }
            return this.batches.getLast();
        }
        
        public void addInsert(final String sourceId) {
            // The insert may open a new batch. Later rows for this contact then go to that same
            // last batch through batchFor(true).
            this.currentBatch().addInsert(sourceId);
        }
    }
    
    public static final class ChildColumns
    {
        /**
         * Eight columns, one per child, in the order addChildren fills them.
         */
        public static final String[] COLUMNS = { "data2", "data3", "data4", "data5", "data6", "data7", "data8", "data9" };
    }
    
    /**
     * Matches an existing row only when both the data2 type and data1 match, with data1 compared
     * ignoring case.
     */
    public static class TypedEntry implements EntryMatcher
    {
        public String value;
        public int type;
        
        public TypedEntry(final String value, final int type) {
            this.value = value;
            this.type = type;
        }
        
        @Override
        public boolean matches(final int type, final String value) {
            // A row without data2 arrives with type -1, so it never matches a TypedEntry whose
            // type is 0 or more.
            return this.type == type && this.value.equalsIgnoreCase(value);
        }
        
        @Override
        public void applyTo(final OperationBuilder operationBuilder) {
            operationBuilder.withValue("data1", this.value);
            operationBuilder.withValue("data2", this.type);
        }
    }
    
    /**
     * Matches on data1 alone, ignoring case, and ignores the row's type.
     */
    public static class SimpleEntry implements EntryMatcher
    {
        public String value;
        
        public SimpleEntry(final String value) {
            this.value = value;
        }
        
        @Override
        public boolean matches(final int type, final String value) {
            return this.value.equalsIgnoreCase(value);
        }
        
        @Override
        public void applyTo(final OperationBuilder operationBuilder) {
            operationBuilder.withValue("data1", this.value);
        }
    }
    
    public static class EmailEntry implements EntryMatcher
    {
        public String address;
        public String name;
        
        public EmailEntry(final String email) {
            // Only the first token is used. For input with a display name and an angle-bracketed
            // address, address gets the bracketed part and name the display name. Input that
            // yields no token leaves both fields as empty strings.
            final Rfc822Token[] tokenize = Rfc822Tokenizer.tokenize(email);
            if (tokenize.length == 0) {
                this.address = "";
                this.name = "";
            }
            else {
                final Rfc822Token token = tokenize[0];
                this.address = token.getAddress();
                this.name = token.getName();
            }
        }
        
        @Override
        public boolean matches(final int type, final String value) {
            // Only the address counts for matching, compared ignoring case. The display name is
            // written through applyTo but never compared.
            return this.address.equalsIgnoreCase(value);
        }
        
        @Override
        public void applyTo(final OperationBuilder operationBuilder) {
            operationBuilder.withValue("data1", this.address);
            operationBuilder.withValue("data4", this.name);
        }
    }
    
    public interface EntryMatcher
    {
        /**
         * type is the row's data2 value, or -1 when the row has none. value is the row's data1.
         */
        boolean matches(final int type, final String value);
        
        /**
         * Writes this entry's columns into an insert or update builder. syncEntries uses it both
         * for new rows and for overwriting unmatched rows.
         */
        void applyTo(final OperationBuilder builder);
    }
}
