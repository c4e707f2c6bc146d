package unnamed;

import android.content.Context;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Tells the sync service that accounts or their sync settings changed.
 */
public class SyncScheduler {

    /**
     * The accounts changed (one was added): the service reads them again.
     */
    public static void refreshAccounts(Context context) {
        ExchangeService.reloadAccounts();
    }

    /**
     * Sync intervals or policies changed: the service works out its schedule again.
     */
    public static void scheduleRefresh(Context context) {
        ExchangeService.kick("sync settings changed");
    }
}
