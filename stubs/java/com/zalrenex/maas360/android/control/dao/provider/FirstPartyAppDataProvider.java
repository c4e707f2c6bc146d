/*
 * Stands in for the managing agent's first-party data provider
 * (content://com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider/...): the start-up data with
 * the database keys and log level (from stubs/agent.properties), the migration segments of an agent that holds no
 * older PIM data (empty answers), the device id, the EMAIL key store (empty), MSAL off, and the upgrade notice.
 * Registered with Robolectric by the start runner and the tests, as installing the agent would.
 */
package com.zalrenex.maas360.android.control.dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.AgentSettings;

public class FirstPartyAppDataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";

    /**
     * Set when the app reported that it finished migrating its data.
     */
    public static volatile boolean upgradeNoticeReceived;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String segment = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if ("PIM_START_UP_DATA".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
            c.addRow(new Object[] {"SECURE_DB_KEY", AgentSettings.get("secureDbKey")});
            c.addRow(new Object[] {"APP_DB_KEY", AgentSettings.get("appDbKey")});
            c.addRow(new Object[] {"MAAS_APP_LOG_LEVEL", AgentSettings.get("logLevel")});
            return c;
        }
        if ("pim_device_id".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"pim_device_id"});
            c.addRow(new Object[] {AgentSettings.get("deviceId")});
            return c;
        }
        if ("MSAL_SDK_INFO".equals(segment)) {
            MatrixCursor c = new MatrixCursor(new String[] {"MSAL_ENABLED"});
            c.addRow(new Object[] {"false"});
            return c;
        }
        if ("USER_PROFILE_DAO_SEGMENT".equals(segment)) {
            return new MatrixCursor(new String[] {"START_UP_DATA_KEY", "START_UP_DATA_VALUE"});
        }
        // Every other segment (older PIM data, key store, preferences, overrides) holds nothing.
        return new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("UPGRADE_NOTICE".equals(method)) {
            upgradeNoticeReceived = true;
            return new Bundle();
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
