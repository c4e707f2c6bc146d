/*
 * Stands in for the managing agent's phishing (mobile threat) provider
 * (content://com.zalrenex.maas360.android.control.dao.provider.mtdprovider): it keeps the URL rows the app inserts
 * and rates none of them, so every verdict stays pending. Registered with Robolectric by the start runner and tests.
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MtdProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.mtdprovider";

    public final List<ContentValues> rows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
