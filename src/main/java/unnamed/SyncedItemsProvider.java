package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * A provider over the tables that an Exchange folder type syncs into: accounts, folders, items,
 * the SyncItems log and the sync state (path "syncstate"), as the tasks and notes providers serve
 * them.
 * <p>
 * URIs are content://&lt;authority&gt;/&lt;path&gt;[/id]. The sync side marks its calls with
 * caller_is_syncadapter=true and narrows them by account (accountName, accountType), or by the
 * column values account_id, source_id, accountId and mailboxId. Items are written with the server
 * id of their folder (source_id), which is stored as the folder's row id (folderId). Each change of
 * an item made on the device is logged in SyncItems, so that the next sync sends it.
 */
public abstract class SyncedItemsProvider extends SdkContentProvider {
    public static final String TAG = "SyncedItemsProvider";

    /** The query parameters that narrow a call to rows with that column value. */
    private static final String[] COLUMN_PARAMETERS = new String[] {"account_id", "source_id", "accountId", "mailboxId"};
    private static final String[] ITEM_COLUMNS = new String[] {"_id", "accountId", "mailboxId", "syncServerId"};

    public final String authority;
    public final Uri rootUri;
    public final String itemsTable;
    public final String foldersTable;
    public final String accountsTable;

    /** Path segment of a URI to the table it names. */
    public final Map<String, String> tables = new HashMap<String, String>();

    public SyncedItemsProvider(String authority, String itemsPath, String itemsTable, String foldersPath,
            String foldersTable, String accountsPath, String accountsTable) {
        this.authority = authority;
        this.rootUri = Uri.parse("content://" + authority);
        this.itemsTable = itemsTable;
        this.foldersTable = foldersTable;
        this.accountsTable = accountsTable;
        tables.put(itemsPath, itemsTable);
        tables.put(foldersPath, foldersTable);
        tables.put(accountsPath, accountsTable);
        tables.put("syncItems", "SyncItems");
    }

    /**
     * The database with the key in force, or null while the provider is not initialized.
     */
    public abstract SQLiteDatabase getDatabase();

    public abstract SchemaManager getSchemaManager();

    /**
     * Called after items, folders or accounts changed, by the sync side or on the device.
     */
    public void onItemsChanged(boolean fromSyncAdapter) {
    }

    @Override
    public boolean isReadyForBackground() {
        return ((AppContext) getContext().getApplicationContext()).isReadyForBackground();
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !tables.containsKey(segments.get(0))) {
            return null;
        }
        return (segments.size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + authority + "-"
                + tables.get(segments.get(0)).toLowerCase();
    }

    public static boolean isSyncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter("caller_is_syncadapter"));
    }

    public static boolean isSyncState(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && "syncstate".equals(segments.get(0));
    }

    private String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? null : tables.get(segments.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * The row id a URI names (path/id), or -1 when it names no row.
     */
    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2) {
            try {
                return Long.parseLong(segments.get(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The caller's selection narrowed by the row and the parameters of the URI; the arguments that
     * go with it are added to args. A null table stands for the sync state.
     */
    private String where(Uri uri, String table, String selection, String[] selectionArgs, List<String> args) {
        String where = null;
        long id = idOf(uri);
        if (id != -1) {
            where = "_id=?";
            args.add(Long.toString(id));
        }
        String accountName = uri.getQueryParameter("accountName");
        String accountType = uri.getQueryParameter("accountType");
        if (accountName != null) {
            String account;
            if (table == null) {
                account = accountType == null ? "account_name=?" : "account_name=? AND account_type=?";
            } else {
                account = accountType == null ? "accountName=?" : "accountName=? AND accountType=?";
                if (!table.equals(accountsTable)) {
                    String column = table.equals(foldersTable) ? "account_id" : "accountId";
                    account = column + " IN (SELECT _id FROM " + accountsTable + " WHERE " + account + ")";
                }
            }
            where = DatabaseUtils.concatenateWhere(where, account);
            args.add(accountName);
            if (accountType != null) {
                args.add(accountType);
            }
        }
        if (table != null) {
            for (String column : COLUMN_PARAMETERS) {
                String value = uri.getQueryParameter(column);
                if (value != null) {
                    String filter = column.equals("source_id") && table.equals(itemsTable)
                            ? "folderId IN (SELECT _id FROM " + foldersTable + " WHERE source_id=?)" : column + "=?";
                    where = DatabaseUtils.concatenateWhere(where, filter);
                    args.add(value);
                }
            }
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    private static String[] toArray(List<String> args) {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }

    @Override
    public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        List<String> args = new ArrayList<String>();
        Cursor c;
        if (isSyncState(uri)) {
            String where = where(uri, null, selection, selectionArgs, args);
            c = getSchemaManager().query(db, projection, where, toArray(args), sortOrder);
        } else {
            String table = tableOf(uri);
            String where = where(uri, table, selection, selectionArgs, args);
            c = db.query(table, projection, where, toArray(args), null, null, sortOrder);
        }
        c.setNotificationUri(getContext().getContentResolver(), rootUri);
        return c;
    }

    @Override
    public Cursor doQueryWithSignal(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            cancellationSignal.throwIfCanceled();
        }
        return doQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri doInsert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        if (isSyncState(uri)) {
            long id = getSchemaManager().insert(db, values);
            return id == -1 ? null : ContentUris.withAppendedId(Uri.withAppendedPath(rootUri, "syncstate"), id);
        }
        String table = tableOf(uri);
        if (idOf(uri) != -1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        boolean fromSyncAdapter = isSyncAdapter(uri);
        ContentValues row = new ContentValues(values);
        // A URI narrowed to a folder or mailbox gives the row its columns.
        for (String column : COLUMN_PARAMETERS) {
            String value = uri.getQueryParameter(column);
            if (value != null && !row.containsKey(column)) {
                row.put(column, value);
            }
        }
        boolean item = table.equals(itemsTable);
        if (item) {
            prepareItem(db, row);
        }
        long id;
        db.beginTransaction();
        try {
            id = db.insert(table, null, row);
            if (id != -1 && item && !fromSyncAdapter) {
                logChange(db, id, row.getAsLong("accountId"), row.getAsLong("mailboxId"),
                        row.getAsString("syncServerId"), false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (id == -1) {
            FileLogger.logError(TAG, "Insert failed for " + uri);
            return null;
        }
        changed(table, fromSyncAdapter);
        return ContentUris.withAppendedId(Uri.withAppendedPath(rootUri, uri.getPathSegments().get(0)), id);
    }

    @Override
    public int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        List<String> args = new ArrayList<String>();
        if (isSyncState(uri)) {
            String where = where(uri, null, selection, selectionArgs, args);
            return getSchemaManager().update(db, values, where, toArray(args));
        }
        String table = tableOf(uri);
        String where = where(uri, table, selection, selectionArgs, args);
        boolean fromSyncAdapter = isSyncAdapter(uri);
        boolean item = table.equals(itemsTable);
        ContentValues row = new ContentValues(values);
        if (item) {
            prepareItem(db, row);
        }
        int count;
        db.beginTransaction();
        try {
            List<Object[]> changedItems = item && !fromSyncAdapter ? selectItems(db, where, toArray(args)) : null;
            count = db.update(table, row, where, toArray(args));
            if (changedItems != null) {
                for (Object[] changedItem : changedItems) {
                    logChange(db, (Long) changedItem[0], (Long) changedItem[1], (Long) changedItem[2],
                            (String) changedItem[3], false);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            changed(table, fromSyncAdapter);
        }
        return count;
    }

    @Override
    public int doDelete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        List<String> args = new ArrayList<String>();
        if (isSyncState(uri)) {
            String where = where(uri, null, selection, selectionArgs, args);
            return getSchemaManager().delete(db, where, toArray(args));
        }
        String table = tableOf(uri);
        String where = where(uri, table, selection, selectionArgs, args);
        boolean fromSyncAdapter = isSyncAdapter(uri);
        boolean item = table.equals(itemsTable);
        int count;
        db.beginTransaction();
        try {
            List<Object[]> deletedItems = item && !fromSyncAdapter ? selectItems(db, where, toArray(args)) : null;
            count = db.delete(table, where, toArray(args));
            if (deletedItems != null) {
                for (Object[] deletedItem : deletedItems) {
                    logChange(db, (Long) deletedItem[0], (Long) deletedItem[1], (Long) deletedItem[2],
                            (String) deletedItem[3], true);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            changed(table, fromSyncAdapter);
        }
        return count;
    }

    /**
     * Turns the folder's server id (source_id) into its row id (folderId) and gives a new body its
     * snippet.
     */
    private void prepareItem(SQLiteDatabase db, ContentValues row) {
        if (row.containsKey("source_id")) {
            String sourceId = row.getAsString("source_id");
            row.remove("source_id");
            Long accountId = row.getAsLong("accountId");
            String where = accountId == null ? "source_id=?" : "source_id=? AND account_id=?";
            String[] args = accountId == null ? new String[] {sourceId} : new String[] {sourceId, accountId.toString()};
            Cursor c = db.query(foldersTable, new String[] {"_id"}, where, args, null, null, null);
            try {
                if (c.moveToFirst()) {
                    row.put("folderId", c.getLong(0));
                } else {
                    FileLogger.logWarning(TAG, "No folder with source id " + sourceId);
                }
            } finally {
                c.close();
            }
        }
        if (row.containsKey("body") && !row.containsKey("bodySnippet")) {
            String body = row.getAsString("body");
            if (body == null) {
                row.putNull("bodySnippet");
            } else {
                String snippet = body.replaceAll("\\s+", " ").trim();
                row.put("bodySnippet", snippet.length() > 200 ? snippet.substring(0, 200) : snippet);
            }
        }
    }

    /**
     * The id, account, mailbox and server id of the items a selection matches.
     */
    private List<Object[]> selectItems(SQLiteDatabase db, String where, String[] args) {
        List<Object[]> items = new ArrayList<Object[]>();
        Cursor c = db.query(itemsTable, ITEM_COLUMNS, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                items.add(new Object[] {c.getLong(0), c.isNull(1) ? null : c.getLong(1),
                        c.isNull(2) ? null : c.getLong(2), c.getString(3)});
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Records a change of an item for the next upload: one row per item, whose touchCount grows
     * with each change, so that a sync removes only the rows it has sent.
     */
    private void logChange(SQLiteDatabase db, long itemId, Long accountId, Long mailboxId, String syncId,
            boolean deleted) {
        List<String> args = new ArrayList<String>();
        String where = "itemId=?";
        args.add(Long.toString(itemId));
        if (accountId == null) {
            where += " AND accountId IS NULL";
        } else {
            where += " AND accountId=?";
            args.add(accountId.toString());
        }
        if (mailboxId == null) {
            where += " AND mailboxId IS NULL";
        } else {
            where += " AND mailboxId=?";
            args.add(mailboxId.toString());
        }
        ContentValues values = new ContentValues();
        values.put("syncId", syncId);
        values.put("isDeleted", deleted ? 1 : 0);
        values.put("timeStamp", System.currentTimeMillis());
        Cursor c = db.query("SyncItems", new String[] {"_id", "touchCount"}, where, toArray(args), null, null, null);
        try {
            if (c.moveToFirst()) {
                values.put("touchCount", c.getLong(1) + 1);
                db.update("SyncItems", values, "_id=?", new String[] {Long.toString(c.getLong(0))});
                return;
            }
        } finally {
            c.close();
        }
        values.put("accountId", accountId);
        values.put("mailboxId", mailboxId);
        values.put("itemId", itemId);
        values.put("touchCount", 1);
        values.put("countFailed", 0);
        db.insert("SyncItems", null, values);
    }

    /**
     * Tells the open cursors; a change made on the device asks for a sync to the server. The
     * SyncItems log is the sync's own bookkeeping and asks for none.
     */
    private void changed(String table, boolean fromSyncAdapter) {
        boolean log = table.equals("SyncItems");
        getContext().getContentResolver().notifyChange(rootUri, null, !fromSyncAdapter && !log);
        if (!log) {
            onItemsChanged(fromSyncAdapter);
        }
    }
}
