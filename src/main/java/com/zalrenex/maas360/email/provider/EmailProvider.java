/*
 * Routes content URIs to two SQLCipher databases and keeps copies and bodies in step with message
 * changes. TABLES maps the first path segment to a table, getDatabase picks the database by table,
 * and whereOf with argsOf narrows the selection to the id or container named in the path. Queries,
 * updates and deletes hold the class lock, which is the same lock the static synchronized helpers
 * take, so closeDatabases cannot close a helper in the middle of one of them. Updates through
 * "message" copy rows into Message_Updates. Deletes save copies or collect message ids, whose Body
 * rows are then removed from the other database. A successful change ends in notifyChange, which
 * wakes the notifier URIs that the cursors watch.
 */
package com.zalrenex.maas360.email.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import unnamed.AppContext;
import unnamed.FileLogger;
import unnamed.SdkContentProvider;

/**
 * The email provider (authority com.zalrenex.maas360.email.provider) over the tables of
 * EmailDatabaseSchema: EmailProvider.db holds every table but Body, which lives in
 * EmailProviderBody.db.
 * <p>
 * URIs are content://com.zalrenex.maas360.email.provider/&lt;table&gt;[/id]. Messages changed
 * through "message" keep the server's copy for upsync: the first change of a synced message saves
 * the row into Message_Updates and a delete of the message (message/id) saves it into
 * Message_Deletes; a delete by selection (the sync clearing a mailbox) keeps none. The sync side
 * writes through "syncedMessage", which changes Message alone. After each change the matching URI of
 * the notifier authority com.zalrenex.maas360.email.notifier is notified.
 */
public class EmailProvider extends SdkContentProvider {
    public static final String TAG = "EmailProvider";

    public static final String AUTHORITY = "com.zalrenex.maas360.email.provider";
    public static final String NOTIFIER_AUTHORITY = "com.zalrenex.maas360.email.notifier";
    public static final String DATABASE_NAME = "EmailProvider.db";
    public static final String BODY_DATABASE_NAME = "EmailProviderBody.db";

    /**
     * Single-column projection that queryDefaultAccount uses both for its lookups and for its
     * result cursor.
     */
    private static final String[] ID_COLUMN = new String[] {"_id"};
    /**
     * Used in place of Conversation: each conversation row gains the columns of the message that
     * its repMessageId points at. The left join keeps a conversation whose message row is missing,
     * with those columns null.
     */
    private static final String CONVERSATION_LIST = "(select Conversation.*, Message.displayName as displayName,"
            + " Message.flagFavorite as flagFavorite, Message.sendingState as sendingState, Message.snippet as snippet,"
            + " Message.subject as subject, Message.toList as toList, Message.fromList as fromList,"
            + " Message.sentByList as sentByList, Message.ccList as ccList"
            + " from Conversation left join Message on Message._id=Conversation.repMessageId)";
    /**
     * A null syncServerId tells keepServerCopies that a message gets no copy.
     */
    private static final String[] MESSAGE_SERVER_ID_COLUMNS = new String[] {"_id", "syncServerId"};

    /** Path segment of a URI to the table it names. */
    private static final Map<String, String> TABLES = new HashMap<String, String>();

    static {
        TABLES.put("account", "Account");
        TABLES.put("hostauth", "HostAuth");
        TABLES.put("policy", "Policy");
        TABLES.put("mailbox", "Mailbox");
        TABLES.put("message", "Message");
        // Same table as "message"; only the first segment differs, and doUpdate and doDelete check
        // that segment to skip the copies for the sync side.
        TABLES.put("syncedMessage", "Message");
        TABLES.put("updatedMessage", "Message_Updates");
        TABLES.put("deletedMessage", "Message_Deletes");
        TABLES.put("attachment", "Attachment");
        TABLES.put("body", "Body");
        TABLES.put("conversation", "Conversation");
        TABLES.put("subjectline", "SubjectLine");
        TABLES.put("certificate", "Certificate");
        TABLES.put("untrustedservercert", "Untrustedservercert");
        TABLES.put("unverifiedhostname", "Unverifiedhostname");
        TABLES.put("recents", "Recents");
        TABLES.put("mtdphishingurl", "MTDPhishingUrl");
        TABLES.put("externalaccount", "ExternalAccount");
    }

    /**
     * Created lazily and shared by every instance of the provider; closeDatabases sets both back
     * to null. All access goes through static synchronized methods on the class lock.
     */
    private static EmailDatabaseSchema.EmailProviderDatabaseHelper databaseHelper;
    private static EmailDatabaseSchema.EmailProviderBodyDatabaseHelper bodyDatabaseHelper;

    public static synchronized EmailDatabaseSchema.EmailProviderDatabaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            // The application context keeps the helper from holding on to whichever context asked
            // first.
            databaseHelper = new EmailDatabaseSchema.EmailProviderDatabaseHelper(context.getApplicationContext(),
                    DATABASE_NAME, null);
        }
        return databaseHelper;
    }

    public static synchronized EmailDatabaseSchema.EmailProviderBodyDatabaseHelper getBodyDatabaseHelper(Context context) {
        if (bodyDatabaseHelper == null) {
            bodyDatabaseHelper = new EmailDatabaseSchema.EmailProviderBodyDatabaseHelper(
                    context.getApplicationContext(), BODY_DATABASE_NAME, null);
        }
        return bodyDatabaseHelper;
    }

    /**
     * Closes both databases; they open again with the key in force at the next call.
     */
    public static synchronized void closeDatabases() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        if (bodyDatabaseHelper != null) {
            bodyDatabaseHelper.close();
            bodyDatabaseHelper = null;
        }
    }

    @Override
    public void onInitialize() {
        // Only builds the helpers; the database files open at the first getWritableDatabase.
        getDatabaseHelper(getContext());
        getBodyDatabaseHelper(getContext());
    }

    @Override
    public void onUninitialize() {
        closeDatabases();
    }

    @Override
    public boolean isReadyForBackground() {
        return ((AppContext) getContext().getApplicationContext()).isReadyForBackground();
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Unknown first segments get no type, instead of the exception that tableOf would throw.
        if (segments.isEmpty() || !TABLES.containsKey(segments.get(0))) {
            return null;
        }
        String table = TABLES.get(segments.get(0)).toLowerCase();
        // The type follows the table, not the segment: "syncedMessage/7" gives
        // vnd.android.cursor.item/email-message, and "message" alone gives
        // vnd.android.cursor.dir/email-message. Any URI with two or more segments counts as an
        // item, "attachment/message/5" included.
        return (segments.size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + "email-" + table;
    }

    private SQLiteDatabase getDatabase(String table) {
        // Body is the one table kept in EmailProviderBody.db; every other name goes to the main
        // database.
        if ("Body".equals(table)) {
            return getBodyDatabaseHelper(getContext()).getWritableDatabase();
        }
        return getDatabaseHelper(getContext()).getWritableDatabase();
    }

    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Table names reach SQL only as TABLES values; an unknown first segment throws here
        // instead.
        String table = segments.isEmpty() ? null : TABLES.get(segments.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * The row id a URI names (table/id), or null when it names no row.
     */
    private static Long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Only table/id counts, so "account/default", "attachment/message/5" and a non-numeric
        // second segment all give null.
        if (segments.size() == 2) {
            try {
                return Long.parseLong(segments.get(1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The key column of a container URI of the attachments (attachment/message/&lt;id&gt; or
     * attachment/event/&lt;id&gt;), or null for other URIs.
     */
    private static String containerKeyOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "attachment".equals(segments.get(0))) {
            if ("message".equals(segments.get(1))) {
                return "messageKey";
            }
            if ("event".equals(segments.get(1))) {
                return "eventKey";
            }
        }
        return null;
    }

    /**
     * The selection narrowed to the row or the container the URI names.
     */
    private static String whereOf(Uri uri, String selection) {
        String containerKey = containerKeyOf(uri);
        if (containerKey != null) {
            // For attachment/message/12 with selection "size>?", the where becomes "(messageKey=?)
            // AND (size>?)", and argsOf puts "12" first to match.
            return DatabaseUtils.concatenateWhere(containerKey + "=?", selection);
        }
        return idOf(uri) == null ? selection : DatabaseUtils.concatenateWhere("_id=?", selection);
    }

    private static String[] argsOf(Uri uri, String[] selectionArgs) {
        String key;
        if (containerKeyOf(uri) != null) {
            // Taken as the segment text, unparsed.
            key = uri.getPathSegments().get(2);
        } else if (idOf(uri) != null) {
            key = Long.toString(idOf(uri));
        } else {
            return selectionArgs;
        }
        // The key leads the array because whereOf put its placeholder first; for example,
        // message/42 with args {"1"} gives {"42","1"}.
        return DatabaseUtils.appendSelectionArgs(new String[] {key},
                selectionArgs != null ? selectionArgs : new String[0]);
    }

    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        String path = uri.getPathSegments().get(0);
        // syncedMessage, updatedMessage and deletedMessage all notify as "message". The segment
        // "message" itself is matched by the equality below, because endsWith is case sensitive.
        if (path.endsWith("Message")) {
            path = "message";
        }
        if ("message".equals(path)) {
            // The unread and message counts of the mailboxes, and the conversations, follow the messages (triggers).
            resolver.notifyChange(Uri.parse("content://" + NOTIFIER_AUTHORITY + "/mailbox"), null);
            resolver.notifyChange(Uri.parse("content://" + NOTIFIER_AUTHORITY + "/conversation"), null);
        } else if ("mailbox".equals(path)) {
            // The message lists read their mailbox's filter (filterFlags).
            resolver.notifyChange(Uri.parse("content://" + NOTIFIER_AUTHORITY + "/message"), null);
            resolver.notifyChange(Uri.parse("content://" + NOTIFIER_AUTHORITY + "/conversation"), null);
        }
        // doQuery registers this notifier URI on its cursors; the provider URI is notified last,
        // for observers registered on it directly.
        resolver.notifyChange(Uri.parse("content://" + NOTIFIER_AUTHORITY + "/" + path), null);
        resolver.notifyChange(uri, null);
    }

    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        // This query serves only to force both databases open and returns no cursor.
        if ("getDBKey".equals(first)) {
            // Opening both databases runs any pending schema upgrade.
            getDatabaseHelper(getContext()).getWritableDatabase();
            getBodyDatabaseHelper(getContext()).getWritableDatabase();
            return null;
        }
        // Checked before tableOf and idOf, because "default" is not a numeric id.
        if ("account".equals(first) && segments.size() == 2 && "default".equals(segments.get(1))) {
            return queryDefaultAccount();
        }
        String table = tableOf(uri);
        String where = whereOf(uri, selection);
        String[] args = argsOf(uri, selectionArgs);
        // Conversation rows are read with the columns of their representative (newest) message. The rows are read
        // in before closeDatabases (the session's end, on any thread) can close the helper under the cursor.
        Cursor c;
        synchronized (EmailProvider.class) {
            // For conversations, the caller's projection and selection apply to the subquery's
            // columns. groupBy and limit come from query parameters, for example ?limit=20.
            c = getDatabase(table).query("Conversation".equals(table) ? CONVERSATION_LIST : table, projection,
                    where, args, uri.getQueryParameter("groupBy"), null, sortOrder, uri.getQueryParameter("limit"));
            // Counting makes the cursor fill its window now, while the lock is held.
            c.getCount();
        }
        // Same mapping as notifyChange, so a cursor opened on syncedMessage refreshes after a
        // change made through message, and the other way round.
        String path = first.endsWith("Message") ? "message" : first;
        c.setNotificationUri(getContext().getContentResolver(),
                Uri.parse("content://" + NOTIFIER_AUTHORITY + "/" + path));
        return c;
    }

    @Override
    public Cursor doQueryWithSignal(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            // Checked once, before the query starts; doQuery does not watch the signal.
            cancellationSignal.throwIfCanceled();
        }
        return doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The id of the default account, or of the first account when none is marked default.
     */
    private Cursor queryDefaultAccount() {
        SQLiteDatabase db = getDatabase("Account");
        MatrixCursor result = new MatrixCursor(ID_COLUMN);
        // Takes the lowest _id among default accounts, or failing that the lowest _id overall; an
        // empty table leaves the result with no rows.
        Cursor c = db.query("Account", ID_COLUMN, "isDefault=?", new String[] {"1"}, null, null, "_id", "1");
        try {
            if (!c.moveToFirst()) {
                // The first cursor is closed before the variable is reused; the finally block
                // closes whichever cursor is current.
                c.close();
                c = db.query("Account", ID_COLUMN, null, null, null, null, "_id", "1");
            }
            if (c.moveToFirst()) {
                result.addRow(new Object[] {c.getLong(0)});
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * A file attached while composing: attachment?filePath=&lt;its copy in the cache&gt;, read only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getQueryParameter("filePath");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file;
        try {
            file = new File(path).getCanonicalFile();
            // The canonical form resolves ".." and symbolic links before the check, and the
            // trailing separator rules out a sibling directory such as cache2, so only files
            // inside the cache directory open.
            if (!file.getPath().startsWith(getContext().getCacheDir().getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // Always opened read only, whatever mode was asked.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri doInsert(Uri uri, ContentValues values) {
        String table = tableOf(uri);
        // Inserts go to the table URI and a row URI is refused; inserts through "message" save no
        // copies.
        if (idOf(uri) != null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = getDatabase(table).insert(table, null, values);
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, and the caller gets
        // null.
        if (id == -1) {
            FileLogger.logError(TAG, "Insert failed for " + uri);
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        notifyChange(result);
        return result;
    }

    @Override
    public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        int count;
        String table = tableOf(uri);
        String where = whereOf(uri, selection);
        String[] args = argsOf(uri, selectionArgs);
        synchronized (EmailProvider.class) {
            SQLiteDatabase db = getDatabase(table);
            // Only the "message" path keeps a copy. It runs in one transaction with the update, so
            // the copy holds the row as it was before this change and both commit together.
            if ("message".equals(first)) {
                db.beginTransaction();
                try {
                    // onlyIfAbsent keeps the first copy: a message changed twice before upsync
                    // still has the values the server holds.
                    keepServerCopies(db, "Message_Updates", where, args, true);
                    count = db.update(table, values, where, args);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                count = db.update(table, values, where, args);
            }
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Saves the current rows of the selected synced messages into the given table, once per
     * message, so the sync side can still see what the server holds. Returns the selected ids.
     */
    private List<Long> keepServerCopies(SQLiteDatabase db, String copyTable, String where, String[] args,
            boolean onlyIfAbsent) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query("Message", MESSAGE_SERVER_ID_COLUMNS, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                ids.add(id);
                // A message with no syncServerId is still returned among the ids, but it gets no
                // copy.
                if (c.isNull(1)) {
                    continue;
                }
                String[] idArg = new String[] {Long.toString(id)};
                // The update path passes true; the delete path passes false, so there the current
                // row replaces any earlier copy.
                if (onlyIfAbsent && !selectIds(db, copyTable, "_id", "_id=?", idArg).isEmpty()) {
                    continue;
                }
                // select * needs the copy table to have Message's columns in the same order; "or
                // replace" overwrites a row with the same _id.
                db.execSQL("insert or replace into " + copyTable + " select * from Message where _id=?", idArg);
            }
        } finally {
            c.close();
        }
        return ids;
    }

    @Override
    public int doDelete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String first = segments.isEmpty() ? "" : segments.get(0);
        String table = tableOf(uri);
        String where = whereOf(uri, selection);
        String[] args = argsOf(uri, selectionArgs);
        List<Long> deletedMessages = null;
        int count;
        synchronized (EmailProvider.class) {
            SQLiteDatabase db = getDatabase(table);
            db.beginTransaction();
            try {
                // For message/<id>, the row is saved into Message_Deletes and any pending update
                // copy of it is removed, in the same transaction as the delete.
                if ("message".equals(first) && segments.size() > 1) {
                    deletedMessages = keepServerCopies(db, "Message_Deletes", where, args, false);
                    deleteRows(db, "Message_Updates", deletedMessages);
                } else if ("message".equals(first) || "syncedMessage".equals(first)) {
                    deletedMessages = selectIds(db, "Message", "_id", where, args);
                } else if ("mailbox".equals(first)) {
                    // Mailbox and account ids are selected before the delete removes those rows,
                    // and then expanded to the ids of their messages.
                    deletedMessages = selectMessagesOf(db, "mailboxKey", selectIds(db, table, "_id", where, args));
                } else if ("account".equals(first)) {
                    deletedMessages = selectMessagesOf(db, "accountKey", selectIds(db, table, "_id", where, args));
                }
                count = db.delete(table, where, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Runs after the main transaction has ended, still under the class lock.
            if (deletedMessages != null && !deletedMessages.isEmpty()) {
                // Bodies live in the other database, so no trigger removes them.
                SQLiteDatabase bodyDb = getDatabase("Body");
                // Chunks of 500 keep each IN list under SQLite's limit on bound parameters; for
                // example, 1200 ids run as 500, 500 and 200.
                for (int start = 0; start < deletedMessages.size(); start += 500) {
                    List<Long> chunk = deletedMessages.subList(start, Math.min(start + 500, deletedMessages.size()));
                    bodyDb.delete("Body", "messageKey IN (" + placeholders(chunk.size()) + ")", toArgs(chunk));
                }
            }
        }
        // Notifies only when at least one row was removed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static List<Long> selectIds(SQLiteDatabase db, String table, String column, String where, String[] args) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(table, new String[] {column}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Runs one query per key and concatenates the ids in key order.
     */
    private static List<Long> selectMessagesOf(SQLiteDatabase db, String keyColumn, List<Long> keys) {
        List<Long> ids = new ArrayList<Long>();
        for (Long key : keys) {
            ids.addAll(selectIds(db, "Message", "_id", keyColumn + "=?", new String[] {Long.toString(key)}));
        }
        return ids;
    }

    /**
     * Deletes one statement per id, inside the caller's transaction.
     */
    private static void deleteRows(SQLiteDatabase db, String table, List<Long> ids) {
        for (Long id : ids) {
            db.delete(table, "_id=?", new String[] {Long.toString(id)});
        }
    }

    /**
     * placeholders(3) gives "?,?,?"; doDelete passes only non-empty chunks.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String[] toArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = Long.toString(ids.get(i));
        }
        return args;
    }
}
