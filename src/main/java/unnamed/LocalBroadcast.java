package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts that stay inside this process: receivers registered here get the intents sent here,
 * on the main thread, and nothing leaves the app.
 */
public final class LocalBroadcast {
    public static LocalBroadcast instance;

    public final LocalBroadcastManager manager;

    public LocalBroadcast(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Synchronized so that concurrent first callers share one instance; the application context is
     * kept, never the caller's.
     */
    public static synchronized LocalBroadcast getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcast(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /**
     * Delivery is posted to the main thread; returns false when no registered filter matches.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
