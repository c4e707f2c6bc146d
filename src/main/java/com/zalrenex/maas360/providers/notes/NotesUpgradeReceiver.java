package com.zalrenex.maas360.providers.notes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;

import unnamed.BaseReceiver;
import unnamed.FileLogger;
import unnamed.NotesDatabaseHelper;

/**
 * When the package is updated the database version may no longer match the
 * contents of the install package. This receiver opens the notes database once
 * per database version so that the pending upgrade is performed.
 */
public class NotesUpgradeReceiver extends BaseReceiver {

    /**
     * Also names the SharedPreferences file that stores the last handled database version.
     */
    private static final String TAG = "NotesUpgradeReceiver";

    @Override
    public void handleReceive(Context context, Intent intent) {
        try {
            int dbVersion = 503;
            SharedPreferences shPref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Defaults to 0, so on the first run the stored value never matches and the database
            // is opened.
            int version = shPref.getInt("db_version", 0);

            if (version != dbVersion) {
                // The version is committed before the database is opened. If opening throws, the
                // next broadcast finds a matching version and does not retry.
                shPref.edit().putInt("db_version", dbVersion).commit();
                NotesDatabaseHelper notesDh = NotesDatabaseHelper.getInstance(context);
                File tasksDbFile = context.getDatabasePath(notesDh.getDatabaseName());
                // A database that was never created is not created here; only an existing file is
                // opened so its upgrade runs.
                if (tasksDbFile.exists()) {
                    FileLogger.logInfo(TAG, "Creating or opening notes database");
                    notesDh.getWritableDatabase();
                }
                notesDh.close();
            }
        } catch (Throwable t) {
            // Any failure disables this receiver. DONT_KILL_APP keeps the running process alive.
            FileLogger.logError(TAG, t, "Error during upgrade attempt. Disabling receiver.");
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, getClass()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

}
