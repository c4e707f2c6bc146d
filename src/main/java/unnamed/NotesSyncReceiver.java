/*
 * Broadcast receiver tied to one NotesActivity. It turns notes-sync start, progress and done
 * broadcasts into progress-bar, refresh and delete-selection changes on that activity.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrenex.maas360.notes.ui.NotesActivity;

public class NotesSyncReceiver extends BroadcastReceiver {
    public static final String TAG = "Cy0";
    public NotesActivity activity;

    public NotesSyncReceiver(final NotesActivity activity) {
        this.activity = activity;
    }

    public void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalrenex.maas360.exchange.NOTES_SYNC_DONE");
        intentFilter.addAction("com.zalrenex.maas360.exchange.NOTES_SYNC_STARTED");
        intentFilter.addAction("com.zalrenex.maas360.exchange.NOTES_SYNC_IN_PROGRESS");
        // The activity is the registering context, so unregister must go through the same
        // activity, as it does.
        ContextCompat.registerReceiver(this.activity, this, intentFilter, 4);
    }

    public void unregister() {
        // Android throws IllegalArgumentException here if register was not called first or if
        // unregister runs twice.
        this.activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // When sync is done, hide both progress indicators and the refresh state, then end the
        // delete selection that began at sync start.
        if ("com.zalrenex.maas360.exchange.NOTES_SYNC_DONE".equals(intent.getAction())) {
            FileLogger.logDebug(NotesSyncReceiver.TAG, "Notes sync done");
            this.activity.setProgressBarIndeterminateVisibility(false);
            this.activity.setProgressBarVisibility(false);
            this.activity.hideRefreshing();
            this.activity.finishDeleteSelection();
        } else if ("com.zalrenex.maas360.exchange.NOTES_SYNC_STARTED".equals(intent.getAction())) {
            // The delete selection begins before progress is shown. Any action other than the
            // three registered ones falls through with no effect.
            this.activity.startDeleteSelection();
            this.activity.setProgressBarVisibility(true);
            this.activity.setProgressBarIndeterminateVisibility(true);
        } else if ("com.zalrenex.maas360.exchange.NOTES_SYNC_IN_PROGRESS".equals(intent.getAction())) {
            this.activity.setProgressBarVisibility(true);
            this.activity.setProgressBarIndeterminateVisibility(true);
            FileLogger.logDebug(NotesSyncReceiver.TAG, "Notes sync in progress");
        }
    }
}
