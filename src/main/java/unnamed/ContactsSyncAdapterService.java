package unnamed;

import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of ContactSyncAdapter, which copies the corporate contacts of an
 * Exchange account into the device's contacts (authority com.android.contacts).
 */
public class ContactsSyncAdapterService extends BaseService {
    /**
     * One adapter for the process, as the system expects of a sync adapter.
     */
    public static ContactSyncAdapter syncAdapter;
    public static final Object LOCK = new Object();

    @Override
    public void onServiceCreate() {
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onServiceBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
