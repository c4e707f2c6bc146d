package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.microsoft.identity.client.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * MsalUtils Class to have MSAL related common util methods.
 */

public final class MsalUtils {
    public static final String TAG = MsalUtils.class.getSimpleName();

    /**
     * Returns set of delimited String with new value appended to the existing one
     * @param set - Delimited set of strings
     * @param value - Value to add
     * @return - Delimited set of strings
     */
    public static String appendToDelimitedSet(String set, String value) {
        // The HashSet drops duplicates, so appending a value already present leaves the set
        // unchanged. Item order in the result is not kept.
        HashSet<String> setStrings = new HashSet<>();
        if (set != null && !set.isEmpty()) {
            List<String> setStringList = splitDelimited(set);
            setStrings.addAll(setStringList);
        }
        setStrings.add(value);

        return joinDelimited(setStrings);
    }

    /**
     * Deletes the file if it exists
     * @param file File to delete
     * @return true if the file existed and was deleted
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            FileLogger.logDebug(TAG, "delete file in this path : " + file.getAbsolutePath());
            // Returns false when the file exists but could not be deleted.
            return file.delete();
        }
        return false;
    }

    /**
     * Gets application name
     * @param context Context
     * @return application label, or an empty string if it cannot be found
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;

        // Stays empty when the package lookup fails.
        String appName = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            FileLogger.logError(TAG, e, "Unable to get app name for MSAL uri");
        }
        return appName;
    }

    /**
     * Splits a delimited String into properly delimited items
     */
    public static List<String> splitDelimited(String source) {
        // split treats the delimiter as a regex and drops trailing empty items, so "a!#!b!#!"
        // gives [a, b].
        final String DELIM = "!#!";
        // The list is fixed-size, so callers cannot add to or remove from it.
        return Arrays.asList(source.split(DELIM));
    }

    /**
     * Joins together a properly delimited String
     */
    public static String joinDelimited(HashSet<String> strings) {
        final String DELIM = "!#!";
        StringBuilder sb = new StringBuilder();
        for (String current : strings) {
            if (!current.isEmpty()) {
                // Every item, including the last, is followed by the delimiter, and empty items
                // are skipped: {"a","b"} gives "a!#!b!#!" in set order.
                sb.append(current).append(DELIM);
            }
        }
        return sb.toString();
    }

    /**
     * Executes MSAL enabled query to get the MSAL enabled value from DB
     */
    public static boolean isMsalEnabled(Context context) {

        final String KEY = "MSAL_ENABLED";
        boolean isMsalEnabled = false;
        Uri msalEnabledUri = Uri.parse("content://com.zalrenex." +
                "maas360.android.control.dao.provider.firstpartyappdataprovider/MSAL_SDK_INFO");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(msalEnabledUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // If several rows come back, the last row's value wins.
                while (cursor.moveToNext()) {
                    // parseBoolean is true only for "true" in any case, so a null or other value
                    // reads as disabled.
                    isMsalEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(KEY)));
                }
            }
        } catch (final Exception e) {
            FileLogger.logError(TAG, e, "Querying for MSAL Enabled value failed");
            // Any failure of the query or the column read counts as disabled.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMsalEnabled;
    }

    /**
     * Enables PII logging when the MAAS_APP_LOG_LEVEL value is 3 or lower
     * @param msalParamsMap MSAL parameters
     */
    public static void applyLogLevel(final Map<String, String> msalParamsMap) {

        if (msalParamsMap != null && msalParamsMap.size() > 0) {
            String logLevelString = msalParamsMap.get("MAAS_APP_LOG_LEVEL");
            if (!TextUtils.isEmpty(logLevelString)) {
                // A non-numeric value throws NumberFormatException to the caller.
                final int logLevel = Integer.parseInt(logLevelString);
                // For example, "3" enables PII logging and "4" disables it.
                Logger.getInstance().setEnablePII(logLevel <= 3);
            }
        }
    }
}
