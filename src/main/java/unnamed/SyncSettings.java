package unnamed;

import android.content.ContentResolver;

/**
 * The device's own sync setting ("Sync automatically"), which the mail list warns about when it
 * is off.
 */
public class SyncSettings {

    public static boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }
}
