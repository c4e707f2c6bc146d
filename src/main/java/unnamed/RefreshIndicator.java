/*
 * Tracks whether any account's calendar sync is active or pending, and rebuilds the activity's
 * options menu when that changes. register records the current state and subscribes to sync status
 * changes, and unregister drops that subscription; handle holds only the latest one.
 * onStatusChanged reads the sync state on the callback's thread, then compares and stores it on
 * the UI thread.
 */
package unnamed;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

/**
 * Whether a calendar sync is running, for the refresh action of the calendar's menu; the menu is
 * built again when a sync starts or ends.
 */
public class RefreshIndicator implements SyncStatusObserver {
    public final Activity activity;
    public Object handle;
    public boolean refreshing;

    public RefreshIndicator(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        // The state is read before listening, so isRefreshing is right before the first change
        // arrives.
        refreshing = isSyncActive();
        handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE
                | ContentResolver.SYNC_OBSERVER_TYPE_PENDING, this);
    }

    public void unregister() {
        if (handle != null) {
            ContentResolver.removeStatusChangeListener(handle);
            handle = null;
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void onStatusChanged(int which) {
        // Only the boolean is handed to the UI thread, and the menu is rebuilt only when it
        // differs from the stored value, so repeated notifications for the same state do nothing.
        final boolean active = isSyncActive();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active != refreshing) {
                    refreshing = active;
                    activity.invalidateOptionsMenu();
                }
            }
        });
    }

    public final boolean isSyncActive() {
        // An account counts as busy when its calendar sync is running or queued; the first busy
        // account ends the loop.
        for (EmailAccount account : EmailAccount.getAllAccounts(activity)) {
            Account syncAccount = new Account(account.emailAddress, "com.zalrenex.maas360.exchange");
            if (ContentResolver.isSyncActive(syncAccount, CalendarProviderUris.AUTHORITY)
                    || ContentResolver.isSyncPending(syncAccount, CalendarProviderUris.AUTHORITY)) {
                return true;
            }
        }
        return false;
    }
}
