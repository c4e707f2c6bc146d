/*
 * Starts a sync of every mail account in turn, handing each account to the exchange service with
 * the flag set to true.
 */
package unnamed;

import android.content.Context;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Starts a sync of every account.
 */
public class SyncRunner {

    public static void runSync(Context context) {
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            ExchangeService.syncAccount(account, context, true);
        }
    }
}
