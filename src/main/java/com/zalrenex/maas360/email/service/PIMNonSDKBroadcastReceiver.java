/*
 * Receives broadcasts from the MaaS360 app and logs each action. Only UPDATE_LOG_LEVEL starts
 * StartUpDataTask on the thread pool executor with the application context. There the start-up
 * data stored under "PIM_START_UP_DATA" is fetched, validated and handed on, so the lookup and its
 * follow-up run off the main thread.
 */
package com.zalrenex.maas360.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Map;

import unnamed.AppContext;
import unnamed.FileLogger;
import unnamed.LegacyPolicyLoader;
import unnamed.MsalAuthService;
import unnamed.MsalUtils;
import unnamed.PlatformCheck;

/**
 * Create new BroadcastReceiver - receiver of events from maas app
 * for i.e UPDATE_LOG_LEVEL event
 */
public class PIMNonSDKBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = PIMNonSDKBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.logInfo(TAG, "Broadcast Received from maas app with action: " + intent.getAction());
        if ("com.zalrenex.maas360.android.UPDATE_LOG_LEVEL".equals(intent.getAction())) {
            // Uses AppContext's context instead of the receiver's context, so the task does not
            // hold the short-lived one passed to onReceive.
            new StartUpDataTask(AppContext.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    public class StartUpDataTask extends AsyncTask<Void, Void, Void> {
        public Context context;

        public StartUpDataTask(Context context) {
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... params) {
            Map<String, String> startUpData = PlatformCheck.getStartUpData(context, "PIM_START_UP_DATA");
            // When no start-up data is found, nothing is validated or applied and the task just
            // returns.
            if (startUpData != null) {
                // Validation runs first, whichever of the two consumers below gets the data.
                PlatformCheck.validate(startUpData);
                // The data goes to MSAL when MSAL auth is enabled and to LegacyPolicyLoader
                // otherwise, never to both.
                if (MsalAuthService.getInstance(context).isMsalEnabled()) {
                    MsalUtils.applyLogLevel(startUpData);
                } else {
                    LegacyPolicyLoader.loadPolicy(startUpData);
                }
            }
            return null;
        }
    }
}
