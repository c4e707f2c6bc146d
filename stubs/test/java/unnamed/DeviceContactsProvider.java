/*
 * Keeps contact tables in an in-memory SQLite database and maps each content URI straight onto a
 * table, with account parameters and a trailing id turned into selection terms.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's contacts provider (authority com.android.contacts), which the host
 * does not have: raw contacts, their data rows, groups and account settings in an in-memory
 * database, narrowed by the account_name/account_type parameters, with the raw contact entities
 * view that RawContacts.newEntityIterator reads. Deleting a raw contact removes its data rows.
 */
public class DeviceContactsProvider extends ContentProvider {
    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(",data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        for (int i = 1; i <= 4; i++) {
            data.append(",data_sync").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,account_type TEXT,"
                + "data_set TEXT,sourceid TEXT,version INTEGER DEFAULT 1,dirty INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,"
                + "contact_id INTEGER,starred INTEGER DEFAULT 0,sync1 TEXT,sync2 TEXT,sync3 TEXT,sync4 TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,raw_contact_id INTEGER,mimetype TEXT,"
                + "is_primary INTEGER DEFAULT 0,is_super_primary INTEGER DEFAULT 0,data_version INTEGER DEFAULT 0" + data + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,account_name TEXT,account_type TEXT,"
                + "title TEXT,sourceid TEXT,group_visible INTEGER DEFAULT 0,group_is_read_only INTEGER DEFAULT 0,"
                + "deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE settings (account_name TEXT,account_type TEXT,ungrouped_visible INTEGER)");
        db.execSQL("CREATE VIEW view_entities AS SELECT raw_contacts.*,data._id AS data_id,mimetype,is_primary,"
                + "is_super_primary,data_version" + data.toString().replaceAll(" (TEXT|BLOB)", "")
                + " FROM raw_contacts LEFT JOIN data ON (data.raw_contact_id=raw_contacts._id)");
        return true;
    }

    /** The table of the URI's first segment, and its row id when it names one. */
    static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        return "raw_contact_entities".equals(path) ? "view_entities" : path;
    }

    /** The selection with the account parameters and the URI's row id added. */
    static String where(Uri uri, String selection, List<String> args) {
        List<String> parts = new ArrayList<String>();
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        for (String column : new String[] {"account_name", "account_type"}) {
            if (uri.getQueryParameter(column) != null && !"data".equals(table(uri))) {
                parts.add(column + "=?");
                args.add(uri.getQueryParameter(column));
            }
        }
        if (uri.getPathSegments().size() == 2) {
            parts.add("_id=?");
            args.add(uri.getLastPathSegment());
        }
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    static List<String> args(String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        String table = table(uri);
        return db.query(table, projection, where, args.toArray(new String[args.size()]), null, null,
                "view_entities".equals(table) ? "_id, data_id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table = table(uri);
        if (!"data".equals(table)) {
            for (String column : new String[] {"account_name", "account_type"}) {
                if (uri.getQueryParameter(column) != null && !row.containsKey(column)) {
                    row.put(column, uri.getQueryParameter(column));
                }
            }
        }
        long id = db.insert(table, null, row);
        if ("raw_contacts".equals(table)) {
            // Each new raw contact becomes its own contact here, whereas the device provider's
            // aggregator may join several raw contacts under one contact_id.
            db.execSQL("UPDATE raw_contacts SET contact_id=_id WHERE _id=?", new Object[] {id});
        }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        return db.update(table(uri), values, where, args.toArray(new String[args.size()]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        String[] whereArgs = args.toArray(new String[args.size()]);
        if ("raw_contacts".equals(table(uri))) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where)
                    + ")", whereArgs);
        }
        // Rows are removed outright, unlike the device provider, which only marks a raw contact
        // deleted unless the caller is a sync adapter.
        return db.delete(table(uri), where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while the device provider returns a MIME type for its contact
        // URIs.
        return null;
    }
}
