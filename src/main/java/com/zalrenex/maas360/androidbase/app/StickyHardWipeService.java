/*
 * Keeps a service running as sticky while the hardWipeNeeded flag in AppContext preferences is
 * true, and stops it at once when the flag is false. setHardWipeNeeded stores the flag with
 * commit, and startStickyService starts the service so that onStartCommand checks the flag.
 */
package com.zalrenex.maas360.androidbase.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppContext;
import unnamed.FileLogger;

public class StickyHardWipeService extends Service {

    public static final String TAG = StickyHardWipeService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isHardWipeNeeded(getApplicationContext())) {
            FileLogger.logInfo(TAG, "Starting up hardwipe sticky service with start sticky");
            // START_STICKY asks the system to recreate the service if its process is killed, so it
            // keeps running while the flag stays set.
            return START_STICKY;
        }
        FileLogger.logInfo(TAG, "Starting up hardwipe sticky service with start not sticky and will stop self");
        stopSelf();
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static final boolean isHardWipeNeeded(Context context) {
        return AppContext.getPreferences(context).getBoolean("hardWipeNeeded", false);
    }

    public static final void setHardWipeNeeded(Context context, boolean val) {
        FileLogger.logInfo(TAG, "Setting hard wipe needed:" + val);
        AppContext.getPreferences(context).edit().putBoolean("hardWipeNeeded", val).commit();
    }

    public static final void startStickyService(Context context) {
        Intent hardWipeStickyService = new Intent(context, StickyHardWipeService.class);
        context.startService(hardWipeStickyService);
    }
}
