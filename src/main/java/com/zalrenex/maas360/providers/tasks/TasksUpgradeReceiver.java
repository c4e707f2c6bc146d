/*
 * Opens the tasks database once for each value of a hard-coded database version, recording that
 * value in private SharedPreferences so later broadcasts skip the work. The version is written
 * before the database is opened, so a failing open is not retried on the next broadcast. Any
 * Throwable is logged and permanently disables this receiver component.
 */
package com.zalrenex.maas360.providers.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;

import unnamed.BaseReceiver;
import unnamed.FileLogger;
import unnamed.TasksDatabaseHelper;

public class TasksUpgradeReceiver extends BaseReceiver {

	private static final String TAG = "TasksUpgradeReceiver";

	@Override
	public void handleReceive(Context context, Intent intent) {
		try {
			// If the stored value is 0 (the default, nothing stored yet), 0 != 503, so 503 is
			// written and the database is opened. On the next broadcast 503 == 503 and nothing
			// happens.
			int dbVersion = 503;
			SharedPreferences shPref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			int version = shPref.getInt("db_version", 0);

			if (version != dbVersion) {
				// commit() writes synchronously, so the new version is stored before any database
				// work can fail.
				shPref.edit().putInt("db_version", dbVersion).commit();
				TasksDatabaseHelper tasksDh = TasksDatabaseHelper.getInstance(context);
				File tasksDbFile = context.getDatabasePath(tasksDh.getDatabaseName());
				// The database is opened only if its file already exists, so a fresh install does
				// not get one created here.
				if (tasksDbFile.exists()) {
                    FileLogger.logInfo(TAG, "Creating or opening tasks database");
					tasksDh.getWritableDatabase();
				}
				tasksDh.close();
			}
		} catch (Throwable t) {
            FileLogger.logError(TAG, t, "Error during upgrade attempt. Disabling receiver.");
			// DONT_KILL_APP disables the component without stopping the running process, and the
			// receiver stays disabled for later broadcasts.
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, getClass()),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

}
