/*
 * Relays a received broadcast inside the app: it logs receipt, copies every extra onto a new
 * intent with a fixed action, and sends that intent through LocalBroadcast, so in-process
 * receivers registered for that action get the same data.
 */
package com.zalrenex.maas360.emailcommon.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseReceiver;
import unnamed.FileLogger;
import unnamed.LocalBroadcast;

public class GoogleDriveSignInReceiver extends BaseReceiver {
    public static final String LOG_TAG = GoogleDriveSignInReceiver.class.getSimpleName();
    @Override
    public void handleReceive(Context context, Intent intent) {
        FileLogger.logInfo(LOG_TAG, "Received Google Drive sign-in broadcast");
        Intent googleDriveSignInIntent = new Intent("GOOGLE_DRIVE_SIGN_IN_ACTION");
        googleDriveSignInIntent.putExtras(intent.getExtras());
        LocalBroadcast.getInstance(context).sendBroadcast(googleDriveSignInIntent);
    }
}
