/*
 * Stands in for the managing agent's phishing (mobile threat) provider
 * (content://com.zalrenex.maas360.android.control.dao.provider.mtdprovider): it keeps the URL reputation requests and
 * the security events apps write in two tables, and rates each URL as it comes in: "malicious" when it, or its host,
 * is one of the agent's unsafe URLs (mtd.unsafeUrls in stubs/agent.properties, comma separated), else "safe".
 * Registered with Robolectric by the start runner and tests.
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.AgentSettings;

import java.util.Arrays;
import java.util.List;

public class MtdProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.mtdprovider";

    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE reputation (_id INTEGER PRIMARY KEY, packageName TEXT, requestTag TEXT,"
                + " requestParameterType TEXT, requestParameterValue TEXT, requestStatus TEXT, reputation TEXT,"
                + " timestamp INTEGER)");
        db.execSQL("CREATE TABLE securityEvents (_id INTEGER PRIMARY KEY, packageName TEXT, cuid TEXT,"
                + " timestamp INTEGER, policyId INTEGER, policyVersion INTEGER, indicatorLabel TEXT,"
                + " coaTimestamp INTEGER, coaLabel TEXT, attributes TEXT)");
        return true;
    }

    /**
     * reputation[/byUrl/&lt;url&gt;] or securityEvents.
     */
    public static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!"reputation".equals(table) && !"securityEvents".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "byUrl".equals(segments.get(1))) {
            selection = DatabaseUtils.concatenateWhere(selection, "requestParameterValue = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {segments.get(2)});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if ("reputation".equals(table) && "url".equals(values.getAsString("requestParameterType"))) {
            row.put("reputation", isUnsafe(values.getAsString("requestParameterValue")) ? "malicious" : "safe");
            row.put("requestStatus", "completed");
        }
        long id = db.insert(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    public static boolean isUnsafe(String url) {
        String unsafe = AgentSettings.get("mtd.unsafeUrls");
        if (TextUtils.isEmpty(unsafe) || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        for (String entry : Arrays.asList(unsafe.split(","))) {
            entry = entry.trim();
            if (!entry.isEmpty() && (entry.equalsIgnoreCase(url) || entry.equalsIgnoreCase(host))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
