/*
 * Rebuilds the branding icon cache each time this receiver gets a broadcast, whatever its action.
 * The work runs on a new thread that calls the cache copy and logs any exception as a warning, so
 * no exception escapes it.
 */
package com.zalrenex.maas360.androidbase.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BrandingIconCache;
import unnamed.FileLogger;
import unnamed.LogTag;

/**
 * A receiver for the branding icons changed broadcast; rebuilds the branding cache on a background thread.
 */
public class BrandingIconsChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        FileLogger.logInfo(LogTag.of(this),
                "Received intent action:" + (intent.getAction() == null ? "None" : intent.getAction()));

        // The copy runs off the main thread, where onReceive is called. onReceive returns as soon
        // as the thread starts, so nothing waits for the copy to finish.
        Thread buildCacheThead = new Thread(new Runnable() {
            @Override
            public void run() {
                FileLogger.logInfo(LogTag.of(this), "Rebuilding branding cache");
                try {
                    BrandingIconCache.copyBrandingIcons(context);
                }
                catch (Exception e) {
                    FileLogger.logWarning(LogTag.of(this), e, "Failed building branding cache");
                }
            }
        });
        buildCacheThead.start();
    }
}
