/*
 * Forwards each received intent to the callback proxy activity, keeping its action, data and
 * extras, in a new task. On API levels above 28 it starts nothing and only logs an error.
 */
package com.zalrenex.maas360.androidbase.app.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.androidbase.app.MaaS360SecureViewerCallbackProxyActivity;

import unnamed.BaseReceiver;
import unnamed.FileLogger;

public class MaaS360SecureViewerCallbackReceiver extends BaseReceiver {

    public static final String logTag = MaaS360SecureViewerCallbackReceiver.class.getSimpleName();

    @Override
    public void handleReceive(Context context, Intent intent) {
        // Copying the incoming intent keeps its contents while only the target component is
        // replaced.
        Intent startIntent = new Intent(intent);
        startIntent.setComponent(new ComponentName(context, MaaS360SecureViewerCallbackProxyActivity.class));
        // The new-task flag is needed because the context handed to a receiver is not an activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            context.startActivity(startIntent);
        } else {
            FileLogger.logError(logTag, "Broadcast receiver cannot open activity from Android Q");
        }
    }
}
