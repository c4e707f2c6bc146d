package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The app's Exchange accounts in the system account list, which the contacts, notes and tasks
 * sync adapters run for.
 */
public final class AccountUtils {
    public static final String ACCOUNT_TYPE = "com.zalrenex.maas360.exchange";

    public static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }
}
