/*
 * Serves contacts, raw contacts, their data rows, groups and folders from the SQLCipher database
 * that ContactsDatabaseHelper opens. Each call is routed on the first path segment to a table or
 * view, and its selection is built with Where, which puts the account, folder and id conditions in
 * front of the caller's own. Queries read the views (view_contacts, view_entities, view_data),
 * while writes go to the base tables. Every write that touches a raw contact or its data ends in
 * updateContact, which rebuilds the contacts row from the raw contact's data rows. notifyChange
 * then tells every observer of the authority, and for writes made on the device it also starts an
 * upload of the affected folders. applyBatch runs a whole batch, with all these follow-up writes,
 * inside one transaction.
 */
package com.zalrenex.maas360.providers.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AppContext;
import unnamed.CollatorProvider;
import unnamed.ContactsContract2;
import unnamed.FileLogger;
import unnamed.MailboxUpsyncReceiver;
import unnamed.SdkContentProvider;
import unnamed.StringConverter;

/**
 * The contacts provider (authority com.zalrenex.maas360.providers.contacts) over
 * ContactsDatabaseHelper; the paths are those of ContactsContract2 and ContactsContract3.
 * <p>
 * The sync side marks its calls with caller_is_syncadapter=true and narrows them by account
 * (account_name, account_type) and folder (folder_source_id, the folder's server id); inserts take
 * the account and folder from the same parameters. A change made on the device marks its raw
 * contact (or group) dirty, and a delete only marks it deleted, so that the next sync sends it; the
 * sync side's deletes remove the rows. Every change of a raw contact's fields sets native_dirty to
 * 2, which makes ContactSyncAdapter copy it into the phone's address book again, and recomputes its
 * contact: the display names in both orders, their collation keys and first letters (as the
 * recents have them), the lookup key, the photo and whether it has a phone number.
 */
public class ContactsProvider2 extends SdkContentProvider {
    /**
     * Used as the log tag when an insert fails.
     */
    public static final String TAG = "ContactsProvider2";
    public static final String AUTHORITY = ContactsContract2.AUTHORITY;

    /**
     * Values of data.mimetype: updateContact picks each field by them, and the contacts filter and
     * the email lookup match on them.
     */
    public static final String MIMETYPE_NAME = "vnd.android.cursor.item/vnd.maas360.name";
    public static final String MIMETYPE_EMAIL = "vnd.android.cursor.item/vnd.maas360.email_v2";
    public static final String MIMETYPE_PHONE = "vnd.android.cursor.item/vnd.maas360.phone_v2";
    public static final String MIMETYPE_ORGANIZATION = "vnd.android.cursor.item/vnd.maas360.organization";
    public static final String MIMETYPE_NICKNAME = "vnd.android.cursor.item/vnd.maas360.nickname";
    public static final String MIMETYPE_PHOTO = "vnd.android.cursor.item/vnd.maas360.photo";

    /** The columns of a raw contact that the sync side keeps; writing them changes no field. */
    private static final Set<String> RAW_CONTACT_SYNC_COLUMNS = new HashSet<String>(Arrays.asList("dirty", "deleted",
            "native_dirty", "sourceid", "version", "sync1", "sync2", "sync3", "sync4", "weighted_rank",
            "original_folder_id", "contact_id", "display_name", "display_name_alt"));

    /** The columns of a contact that write through to its raw contact. */
    private static final String[] CONTACT_WRITABLE_COLUMNS = {"starred", "custom_ringtone", "send_to_voicemail"};

    private static final String[] RAW_CONTACT_ID_COLUMN = {"raw_contact_id"};
    /**
     * One-column projection for lookupContactId and folderIdOf, which read only the _id of the
     * first matching row.
     */
    private static final String[] ID_COLUMN = {"_id"};

    /** Sort key column to the column of its first letters, for the address book index. */
    private static final String[][] INDEX_COLUMNS = {{"collation_key", "collation_first_char"},
            {"collation_key_alt", "collation_first_char_alt"}, {"collation_key_company", "collation_first_char_company"},
            {"ews_collation_key_primary", "ews_collation_first_char"}};

    @Override
    public void onInitialize() {
        // Opening the writable database here means the helper singleton exists and is open before
        // the first request reaches getDatabase.
        ContactsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public void onUninitialize() {
        // The shared instance is closed and cleared under the class lock, so the next getDatabase
        // gets a new helper instead of a closed one.
        synchronized (ContactsDatabaseHelper.class) {
            if (ContactsDatabaseHelper.instance != null) {
                ContactsDatabaseHelper.instance.close();
                ContactsDatabaseHelper.instance = null;
            }
        }
    }

    @Override
    public boolean isReadyForBackground() {
        // Readiness is read from the application context, which must be an AppContext or the cast
        // throws.
        return ((AppContext) getContext().getApplicationContext()).isReadyForBackground();
    }

    public SQLiteDatabase getDatabase() {
        // Every read and write goes through this writable handle of the shared helper, so they all
        // use one connection and one transaction scope.
        return ContactsDatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.isEmpty()) {
            return null;
        }
        String path = s.get(0);
        // An item URI has exactly two segments (table/#) or is a lookup path. contacts/lookup/k/5
        // is an item; contacts/filter/x and raw_contacts/5/entity are directories.
        boolean item = s.size() == 2 || (s.size() >= 3 && "lookup".equals(s.get(1)));
        if ("contacts".equals(path) || "profile".equals(path)) {
            return item ? "vnd.android.cursor.item/vnd.maas360.contact" : "vnd.android.cursor.dir/vnd.maas360.contact";
        } else if ("raw_contacts".equals(path)) {
            return item ? "vnd.android.cursor.item/vnd.maas360.raw_contact" : "vnd.android.cursor.dir/vnd.maas360.raw_contact";
        } else if ("data".equals(path) && s.size() == 2) {
            // The type of a data row is its own stored mimetype, for example MIMETYPE_EMAIL. An
            // unknown id gives null, and a data URI without an id falls through to null.
            Cursor c = getDatabase().rawQuery("SELECT mimetype FROM data WHERE _id=?", new String[] {s.get(1)});
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        } else if ("groups".equals(path) || "contact_groups".equals(path) || "folders".equals(path)) {
            // The type is the prefix plus the path itself, so groups/5 gets the item type ending
            // in ".groups".
            return (item ? "vnd.android.cursor.item/vnd.maas360." : "vnd.android.cursor.dir/vnd.maas360.") + path;
        }
        return null;
    }

    public static boolean isSyncAdapter(Uri uri) {
        // Only the exact string "true" counts. "1" or "TRUE" is handled as a change made on the
        // device.
        return "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
    }

    /**
     * A selection with its arguments, narrowed step by step.
     */
    private static class Where {
        /**
         * A null sql means no condition. The args are kept in the order of the ? placeholders in
         * sql.
         */
        String sql;
        List<String> args = new ArrayList<String>();

        Where(String selection, String[] selectionArgs) {
            // The parentheses keep an OR inside the caller's selection from binding to the
            // conditions added in front of it later.
            sql = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }

        /** Adds the condition in front of the caller's, so that its arguments come first. */
        Where and(String condition, String... conditionArgs) {
            // The sql and the args are both put in front, so they keep matching. With caller
            // "(x=?)" and ["a"], and("_id=?", "5") gives "_id=? AND (x=?)" with ["5","a"].
            sql = sql == null ? condition : condition + " AND " + sql;
            args.addAll(0, Arrays.asList(conditionArgs));
            return this;
        }

        String[] args() {
            // With no arguments the result is null, not an empty array.
            return args.isEmpty() ? null : args.toArray(new String[args.size()]);
        }
    }

    /**
     * Narrows to the account and folder of the URI's parameters, for a table that has these columns.
     */
    private static Where narrow(Uri uri, Where where, boolean hasFolder) {
        // Only the parameters present add conditions, and each one goes in front. With all three
        // present the result reads account_name AND account_type AND folder AND the caller's
        // selection. hasFolder is false for the folders table itself.
        String folderSourceId = uri.getQueryParameter("folder_source_id");
        if (hasFolder && folderSourceId != null) {
            where.and("folder_id IN (SELECT _id FROM folders WHERE source_id=?)", folderSourceId);
        }
        String accountType = uri.getQueryParameter("account_type");
        if (accountType != null) {
            where.and("account_type=?", accountType);
        }
        String accountName = uri.getQueryParameter("account_name");
        if (accountName != null) {
            where.and("account_name=?", accountName);
        }
        return where;
    }

    /** The row a URI path/# names, or the whole table. */
    private static Where byId(List<String> s, Where where) {
        // Only table/# adds the id. Longer paths such as raw_contacts/5/entity are handled by
        // their callers.
        if (s.size() == 2) {
            where.and("_id=?", s.get(1));
        }
        return where;
    }

    /**
     * The contact of a lookup key: the given id when that contact still has the key, else the
     * contact that has it now, else none (-1).
     */
    private long lookupContactId(SQLiteDatabase db, String lookupKey, String idHint) {
        if (idHint != null) {
            // The hint is only trusted if that contact still carries the key. If several contacts
            // share a key, the fallback takes the first row the query returns.
            Cursor c = db.query("contacts", ID_COLUMN, "_id=? AND lookup=?", new String[] {idHint, lookupKey}, null, null,
                    null);
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        Cursor c = db.query("contacts", ID_COLUMN, "lookup=?", new String[] {lookupKey}, null, null, null);
        try {
            // The -1 becomes "_id=-1" in contactsWhere, so a lost key gives an empty cursor, not
            // an error.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** contacts[/#|/lookup/key[/#]|/filter/text], narrowed by account. */
    private Where contactsWhere(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        List<String> s = uri.getPathSegments();
        Where where = narrow(uri, new Where(selection, selectionArgs), true);
        // This relies on a contact's _id being its raw contact's id, as updateContact writes it.
        if (s.size() == 2) {
            where.and("_id=?", s.get(1));
        } else if (s.size() >= 3 && "lookup".equals(s.get(1))) {
            where.and("_id=?", Long.toString(lookupContactId(db, s.get(2), s.size() > 3 ? s.get(3) : null)));
        } else if (s.size() >= 3 && "filter".equals(s.get(1)) && !TextUtils.isEmpty(s.get(2).trim())) {
            // The text matches either display name, or the data1 of an email, phone, nickname or
            // organization row of the raw contact. The subquery compares raw_contact_id with the
            // contact's _id, which are the same value.
            String like = likePattern(s.get(2));
            where.and("(display_name LIKE ? ESCAPE '\\' OR display_name_alt LIKE ? ESCAPE '\\' OR _id IN (SELECT"
                    + " raw_contact_id FROM data WHERE mimetype IN (?,?,?,?) AND data1 LIKE ? ESCAPE '\\'))", like, like,
                    MIMETYPE_EMAIL, MIMETYPE_PHONE, MIMETYPE_NICKNAME, MIMETYPE_ORGANIZATION, like);
        }
        return where;
    }

    private static String[] append(String[] args, String arg) {
        // A copy with one more slot, holding arg at the end.
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = arg;
        return all;
    }

    private static String likePattern(String text) {
        // Backslashes are escaped first so the escapes added for % and _ are not doubled. " 50%_a
        // " gives "%50\%\_a%", matched with ESCAPE '\'.
        return "%" + text.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** The contacts of the primary account (name/type_for_primary_account) first. */
    private static String primaryAccountFirst(Uri uri, String sortOrder) {
        // Only the name parameter is read. It is quoted by sqlEscapeString and written into the
        // ORDER BY, where the true comparison (1) sorts before false under DESC. For the name Work
        // with "display_name" the order is "(account_name='Work') DESC, display_name".
        String name = uri.getQueryParameter("name_for_primary_account");
        if (name == null) {
            return sortOrder;
        }
        String first = "(account_name=" + DatabaseUtils.sqlEscapeString(name) + ") DESC";
        return TextUtils.isEmpty(sortOrder) ? first : first + ", " + sortOrder;
    }

    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> s = uri.getPathSegments();
        // A URI with no segments gets "" and ends in the unknown URI exception.
        String path = s.isEmpty() ? "" : s.get(0);
        SQLiteDatabase db = getDatabase();
        String table;
        Where where;
        if ("contacts".equals(path)) {
            table = "view_contacts";
            where = contactsWhere(db, uri, selection, selectionArgs);
            sortOrder = primaryAccountFirst(uri, sortOrder);
        } else if ("profile".equals(path)) {
            table = "view_contacts";
            where = new Where(selection, selectionArgs).and("_id>=?", Long.toString(ContactsContract2.PROFILE_MIN_ID));
        } else if ("raw_contacts".equals(path) && s.size() == 3 && "entity".equals(s.get(2))) {
            table = "view_entities";
            where = new Where(selection, selectionArgs).and("_id=?", s.get(1));
            sortOrder = "data_id";
        } else if ("raw_contacts".equals(path)) {
            table = "raw_contacts";
            where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
        } else if ("raw_contact_entities".equals(path)) {
            // The entity iterator reads the rows of one raw contact one after the other.
            table = "view_entities";
            where = narrow(uri, new Where(selection, selectionArgs), true);
            // _id leads the sort so all rows of a raw contact stay together, and the caller's
            // order only applies within each raw contact.
            sortOrder = TextUtils.isEmpty(sortOrder) ? "_id, data_id" : "_id, " + sortOrder;
        } else if ("data".equals(path) && s.size() == 4 && "emails".equals(s.get(1))) {
            table = "view_data";
            where = narrow(uri, new Where(selection, selectionArgs), true);
            // Any third segment other than "lookup" is treated as filter text.
            if ("lookup".equals(s.get(2))) {
                where.and("mimetype=? AND data1=? COLLATE NOCASE", MIMETYPE_EMAIL, s.get(3).trim());
            } else {
                String like = likePattern(s.get(3));
                where.and("mimetype=? AND (data1 LIKE ? ESCAPE '\\' OR display_name LIKE ? ESCAPE '\\')", MIMETYPE_EMAIL,
                        like, like);
            }
            sortOrder = primaryAccountFirst(uri, sortOrder);
        } else if ("data".equals(path)) {
            table = "view_data";
            where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
        } else if ("groups".equals(path)) {
            table = "groups";
            where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
        } else if ("folders".equals(path)) {
            table = "folders";
            where = byId(s, narrow(uri, new Where(selection, selectionArgs), false));
        } else if ("contact_groups".equals(path) || "contact_group_members".equals(path)) {
            // These two tables get no account or folder narrowing.
            table = path;
            where = byId(s, new Where(selection, selectionArgs));
        } else if ("photo_dimensions".equals(path)) {
            // Returned as is, with no limit, index extras or notification URI.
            return queryPhotoDimensions();
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String limit = uri.getQueryParameter("limit");
        // Example: selection "account_name=?" with ["a"] and limit 10 gives args ["a","10"] for
        // the subquery. and() puts them in front, giving ["a","10","a"], which matches the inner
        // ?, the LIMIT ? and the outer ? in that order. The subquery keeps the lowest raw contact
        // ids, whatever the sort order.
        if (limit != null && "view_entities".equals(table)) {
            // The limit counts raw contacts, not their rows, so that no entity is cut short.
            String[] args = where.args();
            where.and("_id IN (SELECT DISTINCT _id FROM view_entities" + (where.sql == null ? "" : " WHERE " + where.sql)
                    + " ORDER BY _id LIMIT ?)", args == null ? new String[] {limit} : append(args, limit));
            // Cleared so the row count is no longer capped, only the set of raw contacts.
            limit = null;
        }
        Cursor c = db.query(table, projection, where.sql, where.args(), null, null, sortOrder, limit);
        if ("true".equals(uri.getQueryParameter("address_book_index_extras"))) {
            // A second query with the same selection, order and limit, so the counts add up to the
            // rows of the cursor.
            Bundle extras = indexExtras(db, table, where, sortOrder, limit);
            if (extras != null) {
                c.setExtras(extras);
            }
        }
        // The notification URI is the authority root, the same URI notifyChange uses, so any write
        // refreshes every open cursor.
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract2.AUTHORITY_URI);
        return c;
    }

    @Override
    public Cursor doQueryWithSignal(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            // The signal is checked once, before the query starts, and is not passed to doQuery.
            cancellationSignal.throwIfCanceled();
        }
        return doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The letters of the fast-scroll index for rows in the given order: each first letter (of the
     * sort key's first-letter column) with the number of rows that follow under it.
     */
    private Bundle indexExtras(SQLiteDatabase db, String table, Where where, String sortOrder, String limit) {
        if (TextUtils.isEmpty(sortOrder)) {
            return null;
        }
        // The first word of the sort order names the column: "collation_key DESC, _id" gives
        // "collation_key".
        String sortColumn = sortOrder.trim().split("[\\s,]+")[0];
        String letterColumn = null;
        for (String[] pair : INDEX_COLUMNS) {
            if (pair[0].equals(sortColumn)) {
                letterColumn = pair[1];
            }
        }
        // Any other sort column, such as display_name, gets no index extras.
        if (letterColumn == null) {
            return null;
        }
        List<String> titles = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        Cursor c = db.query(table, new String[] {letterColumn}, where.sql, where.args(), null, null, sortOrder, limit);
        try {
            while (c.moveToNext()) {
                // A null letter is counted under the title "".
                String letter = c.isNull(0) ? "" : c.getString(0);
                int last = titles.size() - 1;
                // Only neighbouring rows merge, so letters A, A, B, A give titles [A, B, A] and
                // counts [2, 1, 1]. putCollation's key prefix keeps each letter's rows together.
                if (last >= 0 && titles.get(last).equals(letter)) {
                    counts.set(last, counts.get(last) + 1);
                } else {
                    titles.add(letter);
                    counts.add(1);
                }
            }
        } finally {
            c.close();
        }
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        Bundle extras = new Bundle();
        extras.putStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES,
                titles.toArray(new String[titles.size()]));
        extras.putIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
        return extras;
    }

    /**
     * The largest photo sizes, in pixels: a thumbnail as the platform sizes thumbnails, a display
     * photo no larger than the screen.
     */
    private Cursor queryPhotoDimensions() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int thumbnail = getContext().getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height);
        MatrixCursor c = new MatrixCursor(new String[] {"thumbnail_max_dim", "display_max_dim"});
        // The display size is the longer screen side, capped at 720: a 1080x2400 screen gives 720,
        // a 480x640 screen gives 640.
        c.addRow(new Object[] {thumbnail, Math.min(720, Math.max(metrics.widthPixels, metrics.heightPixels))});
        return c;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (!initialized) {
            // Before initialization the batch goes to the superclass without opening the database
            // or starting a transaction.
            return super.applyBatch(operations);
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every operation of the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri doInsert(Uri uri, ContentValues values) {
        List<String> s = uri.getPathSegments();
        String path = s.isEmpty() ? "" : s.get(0);
        // Only collection URIs are accepted, so raw_contacts/5 is rejected.
        if (s.size() != 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = getDatabase();
        boolean syncAdapter = isSyncAdapter(uri);
        // A copy, so the defaults added below never change the caller's values.
        ContentValues v = new ContentValues(values);
        long id;
        if ("raw_contacts".equals(path) || "groups".equals(path)) {
            // Values the caller gave win over the URI parameters.
            putIfAbsent(v, "account_name", uri.getQueryParameter("account_name"));
            putIfAbsent(v, "account_type", uri.getQueryParameter("account_type"));
            String folderSourceId = uri.getQueryParameter("folder_source_id");
            if (!v.containsKey("folder_id") && folderSourceId != null) {
                // The folder is found by its server id within the row's account name. If none
                // matches, folder_id becomes 0.
                v.put("folder_id", folderIdOf(db, folderSourceId, v.getAsString("account_name")));
            }
            if (!syncAdapter) {
                // On the device dirty is forced to 1, even if the caller passed another value.
                v.put("dirty", 1);
            }
            if ("raw_contacts".equals(path)) {
                // Unlike dirty, this default applies to the sync side as well.
                putIfAbsent(v, "native_dirty", "2");
            }
            id = db.insert(path, null, v);
            if (id != -1 && "raw_contacts".equals(path)) {
                // The contacts row is built at once, so a new raw contact shows in view_contacts
                // before it has any data rows.
                updateContact(db, id);
            }
        } else if ("data".equals(path)) {
            id = db.insert("data", null, v);
            if (id != -1) {
                // The raw contact comes from the inserted values. Without raw_contact_id the row
                // is stored but no raw contact is marked or recomputed.
                rawContactChanged(db, v.getAsLong("raw_contact_id"), syncAdapter);
            }
        } else if ("folders".equals(path)) {
            putIfAbsent(v, "account_name", uri.getQueryParameter("account_name"));
            putIfAbsent(v, "account_type", uri.getQueryParameter("account_type"));
            id = db.insert("folders", null, v);
        } else if ("contact_groups".equals(path)) {
            // A null display_name gives a null key and first letter.
            putGroupCollation(v);
            id = db.insert(path, null, v);
        } else if ("contact_group_members".equals(path)) {
            id = db.insert(path, null, v);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // insert returns -1 on failure. The caller then gets null and no change is announced.
        if (id == -1) {
            FileLogger.logError(TAG, "Insert failed for " + uri);
            return null;
        }
        notifyChange(syncAdapter);
        // For example, the new raw contact 7 is returned as the root URI plus raw_contacts/7.
        return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract2.AUTHORITY_URI, path), id);
    }

    private static void putIfAbsent(ContentValues values, String column, String value) {
        if (!values.containsKey(column) && value != null) {
            values.put(column, value);
        }
    }

    private static long folderIdOf(SQLiteDatabase db, String sourceId, String accountName) {
        Where where = new Where(null, null).and("source_id=?", sourceId);
        if (accountName != null) {
            where.and("account_name=?", accountName);
        }
        Cursor c = db.query("folders", ID_COLUMN, where.sql, where.args(), null, null, null);
        try {
            // 0 stands for no matching folder and is stored as folder_id as is.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static List<Long> selectIds(SQLiteDatabase db, String table, String column, Where where) {
        // Duplicates are dropped in first-seen order, so a raw contact with many matching data
        // rows is handled once.
        Set<Long> ids = new LinkedHashSet<Long>();
        Cursor c = db.query(table, new String[] {column}, where.sql, where.args(), null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return new ArrayList<Long>(ids);
    }

    /**
     * A field of the raw contact changed: on the device this is a change to send to the server;
     * either way its copy in the phone is out of date and its contact is computed again.
     */
    private void rawContactChanged(SQLiteDatabase db, Long rawContactId, boolean syncAdapter) {
        if (rawContactId == null) {
            return;
        }
        String[] idArg = new String[] {rawContactId.toString()};
        if (!syncAdapter) {
            // Each change made on the device bumps version. The sync side's own writes leave dirty
            // and version untouched.
            db.execSQL("UPDATE raw_contacts SET dirty=1, version=version+1 WHERE _id=?", idArg);
        }
        // Set for both callers, so the phone's copy is refreshed after sync changes too.
        db.execSQL("UPDATE raw_contacts SET native_dirty=2 WHERE _id=?", idArg);
        updateContact(db, rawContactId);
    }

    @Override
    public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> s = uri.getPathSegments();
        String path = s.isEmpty() ? "" : s.get(0);
        SQLiteDatabase db = getDatabase();
        boolean syncAdapter = isSyncAdapter(uri);
        ContentValues v = new ContentValues(values);
        int count;
        if ("raw_contacts".equals(path)) {
            Where where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
            boolean fieldsChanged = false;
            // Any key outside RAW_CONTACT_SYNC_COLUMNS counts as a field. {"sync1": "x"} changes
            // no field; {"starred": 1} does, so it sets dirty=1 on the device and native_dirty=2,
            // unless the caller set them itself.
            for (String column : v.keySet()) {
                fieldsChanged |= !RAW_CONTACT_SYNC_COLUMNS.contains(column);
            }
            if (fieldsChanged && !syncAdapter && !v.containsKey("dirty")) {
                v.put("dirty", 1);
            }
            if (fieldsChanged && !v.containsKey("native_dirty")) {
                v.put("native_dirty", 2);
            }
            // The ids are read before the update, so rows whose matched columns (for example
            // account_name) the update changes are still recomputed.
            List<Long> ids = selectIds(db, "raw_contacts", "_id", where);
            count = db.update("raw_contacts", v, where.sql, where.args());
            for (Long id : ids) {
                // Recomputed even when only sync columns changed, such as sourceid, which the
                // lookup key is made from.
                updateContact(db, id);
            }
        } else if ("contacts".equals(path)) {
            ContentValues raw = new ContentValues(v);
            // Only the three writable columns are kept, and any other key is dropped. If none
            // remain, nothing is written and 0 is returned.
            raw.keySet().retainAll(Arrays.asList(CONTACT_WRITABLE_COLUMNS));
            count = 0;
            // Each contact names its one raw contact in name_raw_contact_id, so the write lands
            // there and marks it changed.
            for (Long id : selectIds(db, "view_contacts", "name_raw_contact_id", contactsWhere(db, uri, selection,
                    selectionArgs))) {
                if (raw.size() > 0) {
                    count += db.update("raw_contacts", raw, "_id=?", new String[] {id.toString()});
                    rawContactChanged(db, id, syncAdapter);
                }
            }
        } else if ("data".equals(path)) {
            Where where = byId(s, new Where(selection, selectionArgs));
            // The raw contacts are read before the update, from the rows the selection matches
            // then.
            List<Long> rawContactIds = selectIds(db, "data", "raw_contact_id", where);
            count = db.update("data", v, where.sql, where.args());
            for (Long id : rawContactIds) {
                rawContactChanged(db, id, syncAdapter);
            }
        } else if ("groups".equals(path)) {
            Where where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
            if (!syncAdapter && !v.containsKey("dirty")) {
                // Group edits made on the device only set dirty. Groups have no contact row to
                // recompute.
                v.put("dirty", 1);
            }
            count = db.update("groups", v, where.sql, where.args());
        } else if ("folders".equals(path)) {
            Where where = byId(s, narrow(uri, new Where(selection, selectionArgs), false));
            count = db.update("folders", v, where.sql, where.args());
        } else if ("contact_groups".equals(path) || "contact_group_members".equals(path)) {
            // The collation columns are only computed again when the name is part of the update.
            if ("contact_groups".equals(path) && v.containsKey("display_name")) {
                putGroupCollation(v);
            }
            Where where = byId(s, new Where(selection, selectionArgs));
            count = db.update(path, v, where.sql, where.args());
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers and the upload are only told when rows actually changed.
        if (count > 0) {
            notifyChange(syncAdapter);
        }
        return count;
    }

    @Override
    public int doDelete(Uri uri, String selection, String[] selectionArgs) {
        List<String> s = uri.getPathSegments();
        String path = s.isEmpty() ? "" : s.get(0);
        SQLiteDatabase db = getDatabase();
        boolean syncAdapter = isSyncAdapter(uri);
        int count;
        if ("raw_contacts".equals(path) || "contacts".equals(path)) {
            // Deleting contacts means deleting their raw contacts, found through
            // name_raw_contact_id.
            List<Long> ids = "contacts".equals(path)
                    ? selectIds(db, "view_contacts", "name_raw_contact_id", contactsWhere(db, uri, selection, selectionArgs))
                    : selectIds(db, "raw_contacts", "_id", byId(s, narrow(uri, new Where(selection, selectionArgs), true)));
            count = deleteRawContacts(db, ids, syncAdapter);
        } else if ("data".equals(path)) {
            Where where = byId(s, new Where(selection, selectionArgs));
            // The raw contacts have to be read first, because the rows are gone after the delete.
            List<Long> rawContactIds = selectIds(db, "data", "raw_contact_id", where);
            count = db.delete("data", where.sql, where.args());
            for (Long id : rawContactIds) {
                rawContactChanged(db, id, syncAdapter);
            }
        } else if ("groups".equals(path)) {
            Where where = byId(s, narrow(uri, new Where(selection, selectionArgs), true));
            if (syncAdapter) {
                // The sync side removes group rows; on the device they are only marked deleted and
                // dirty.
                count = db.delete("groups", where.sql, where.args());
            } else {
                ContentValues deleted = new ContentValues();
                deleted.put("deleted", 1);
                deleted.put("dirty", 1);
                count = db.update("groups", deleted, where.sql, where.args());
            }
        } else if ("folders".equals(path)) {
            Where where = byId(s, narrow(uri, new Where(selection, selectionArgs), false));
            // Folders are always removed outright, whoever the caller is.
            count = db.delete("folders", where.sql, where.args());
        } else if ("contact_groups".equals(path) || "contact_group_members".equals(path)) {
            Where where = byId(s, new Where(selection, selectionArgs));
            count = db.delete(path, where.sql, where.args());
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChange(syncAdapter);
        }
        return count;
    }

    /**
     * The sync side removes the raw contacts; on the device they are marked deleted (and dirty) until
     * the server has been told, and leave the contacts at once.
     */
    private int deleteRawContacts(SQLiteDatabase db, List<Long> ids, boolean syncAdapter) {
        int count = 0;
        for (Long id : ids) {
            String[] idArg = new String[] {id.toString()};
            if (syncAdapter) {
                // For the sync side the count is the rows actually removed.
                count += db.delete("raw_contacts", "_id=?", idArg);
            } else {
                ContentValues deleted = new ContentValues();
                deleted.put("deleted", 1);
                deleted.put("dirty", 1);
                count += db.update("raw_contacts", deleted, "_id=?", idArg);
                // The raw contact row stays behind with deleted=1. updateContact would also drop
                // its contact, since it sees deleted set.
                db.delete("contacts", "_id=?", idArg);
            }
        }
        return count;
    }

    private void notifyChange(boolean syncAdapter) {
        // One notification on the root, with no observer passed, covers every URI of the provider.
        getContext().getContentResolver().notifyChange(ContactsContract2.AUTHORITY_URI, null);
        // A change made on the device asks the sync of its raw contacts' folders to send it.
        if (!syncAdapter) {
            // Only folders with a server id are handed on, once per account name and source id
            // pair, and only if they hold raw contacts still marked dirty.
            MailboxUpsyncReceiver.upsyncFolders(getContext(), getDatabase().rawQuery("SELECT DISTINCT account_name,"
                    + "source_id FROM folders WHERE source_id IS NOT NULL AND _id IN (SELECT folder_id FROM raw_contacts"
                    + " WHERE dirty=1)", null));
        }
    }

    /**
     * Computes the contact of a raw contact from its fields; each raw contact is its own contact,
     * with the raw contact's id. A raw contact marked deleted has none.
     */
    public void updateContact(SQLiteDatabase db, long rawContactId) {
        String[] idArg = new String[] {Long.toString(rawContactId)};
        Cursor raw = db.query("raw_contacts", new String[] {"deleted", "sourceid"}, "_id=?", idArg, null, null, null);
        String sourceId;
        try {
            // A missing raw contact, or one with deleted set, removes its contact and stops here.
            if (!raw.moveToFirst() || raw.getInt(0) != 0) {
                db.delete("contacts", "_id=?", idArg);
                return;
            }
            sourceId = raw.getString(1);
        } finally {
            raw.close();
        }
        String displayName = null;
        String given = null;
        String family = null;
        String middle = null;
        String company = null;
        String nickname = null;
        String email = null;
        String phone = null;
        long photoId = 0;
        // Ordered super-primary first, then primary, then by id, so the first row of each kind
        // wins. The last column is 1 only for rows that have data15.
        Cursor data = db.query("data", new String[] {"_id", "mimetype", "data1", "data2", "data3", "data5",
                "data15 IS NOT NULL"}, "raw_contact_id=?", idArg, null, null, "is_super_primary DESC, is_primary DESC, _id");
        try {
            while (data.moveToNext()) {
                String mimeType = data.getString(1);
                String data1 = data.getString(2);
                // A name row only counts if no earlier one gave a display, given or family name. A
                // name row with all three empty lets a later one fill them.
                if (MIMETYPE_NAME.equals(mimeType) && displayName == null && given == null && family == null) {
                    displayName = emptyToNull(data1);
                    given = emptyToNull(data.getString(3));
                    family = emptyToNull(data.getString(4));
                    middle = emptyToNull(data.getString(5));
                } else if (MIMETYPE_ORGANIZATION.equals(mimeType) && company == null) {
                    company = emptyToNull(data1);
                } else if (MIMETYPE_NICKNAME.equals(mimeType) && nickname == null) {
                    nickname = emptyToNull(data1);
                } else if (MIMETYPE_EMAIL.equals(mimeType) && email == null) {
                    email = emptyToNull(data1);
                } else if (MIMETYPE_PHONE.equals(mimeType) && phone == null) {
                    phone = emptyToNull(data1);
                } else if (MIMETYPE_PHOTO.equals(mimeType) && photoId == 0 && data.getInt(6) == 1) {
                    photoId = data.getLong(0);
                }
            }
        } finally {
            data.close();
        }
        String alternative;
        if (given != null || family != null) {
            // Given "Ann", middle "B", family "Lee" and no display name give "Ann B Lee" and the
            // alternative "Lee, Ann B". Family "Lee" alone gives "Lee" for both.
            String givenAndMiddle = join(" ", given, middle);
            if (displayName == null) {
                displayName = join(" ", givenAndMiddle, family);
            }
            alternative = family != null && givenAndMiddle != null ? family + ", " + givenAndMiddle : displayName;
        } else if (displayName != null) {
            // A name given whole: its last word is taken as the family name.
            int split = displayName.lastIndexOf(' ');
            // "Mary Ann Smith" gives "Smith, Mary Ann". "Cher", with no space, stays "Cher".
            alternative = split > 0 ? displayName.substring(split + 1) + ", " + displayName.substring(0, split).trim()
                    : displayName;
        } else {
            // The fallback order is company, nickname, email, phone. If all are null the names and
            // their keys stay null.
            displayName = company != null ? company : nickname != null ? nickname : email != null ? email : phone;
            alternative = displayName;
        }
        ContentValues contact = new ContentValues();
        contact.put("_id", rawContactId);
        contact.put("name_raw_contact_id", rawContactId);
        contact.put("display_name", displayName);
        contact.put("display_name_alt", alternative);
        putCollation(contact, "collation_key", "collation_first_char", displayName);
        putCollation(contact, "collation_key_alt", "collation_first_char_alt", alternative);
        // The company key falls back to the display name when there is no organization.
        putCollation(contact, "collation_key_company", "collation_first_char_company",
                company != null ? company : displayName);
        // Without a sourceid, raw contact 42 gets the key "r42". Once a sourceid exists, the key
        // is that id, URI-encoded.
        contact.put("lookup", sourceId != null ? Uri.encode(sourceId) : "r" + rawContactId);
        // No photo is stored as null, not 0.
        contact.put("photo_id", photoId > 0 ? photoId : null);
        contact.put("has_phone_number", phone != null ? 1 : 0);
        db.delete("contacts", "_id=?", idArg);
        // Deleting and inserting replaces the whole row and also creates it on the first
        // computation.
        db.insert("contacts", null, contact);
        ContentValues names = new ContentValues();
        names.put("contact_id", rawContactId);
        names.put("display_name", displayName);
        names.put("display_name_alt", alternative);
        // The raw contact keeps copies of its contact id and both names, which are among the
        // columns that count as sync columns in doUpdate.
        db.update("raw_contacts", names, "_id=?", idArg);
    }

    private static String emptyToNull(String value) {
        // A value made only of spaces is not empty to TextUtils, so it becomes "" rather than
        // null.
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    private static String join(String separator, String first, String second) {
        if (first == null) {
            return second;
        }
        // Nulls are skipped: join(" ", null, "B") gives "B", and both null gives null.
        return second == null ? first : first + separator + second;
    }

    /**
     * The collation key of a name and its first letter ("#" for anything else), the way the recents
     * are ordered.
     */
    public static void putCollation(ContentValues values, String keyColumn, String firstCharColumn, String name) {
        // A null or empty name clears both columns rather than leaving old values.
        if (TextUtils.isEmpty(name)) {
            values.putNull(keyColumn);
            values.putNull(firstCharColumn);
            return;
        }
        String firstChar = StringConverter.normalize(name.substring(0, 1)).toUpperCase();
        // If the normalized first character is empty or not a letter, the row is filed under "#".
        if (firstChar.isEmpty() || !Character.isLetter(firstChar.codePointAt(0))) {
            firstChar = "#";
        }
        // The key is taken over the first letter plus the name, so rows sort by index letter first
        // and each letter's rows stay adjacent for indexExtras.
        values.put(keyColumn, CollatorProvider.getCollator().getCollationKey(firstChar + name).toByteArray());
        values.put(firstCharColumn, firstChar);
    }

    private static void putGroupCollation(ContentValues values) {
        // Contact groups use the columns that INDEX_COLUMNS pairs for the ews sort key.
        putCollation(values, "ews_collation_key_primary", "ews_collation_first_char", values.getAsString("display_name"));
    }
}
