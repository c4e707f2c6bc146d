package unnamed;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.os.RemoteException;

import com.zalrenex.maas360.exchange.ExchangeService;

/**
 * Keeps the Exchange sync service in step with the accounts: wakes it when accounts exist, and
 * hands out the service's account-change entry.
 */
public class ConfigChecker {
    public static final String ACCOUNT_TYPE = "com.zalrenex.maas360.exchange";

    public final Context context;

    public ConfigChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Wakes the sync service when there is an account to sync.
     */
    public static void check(Context context) {
        if (EmailAccount.getDefaultAccountId(context) != -1) {
            ExchangeService.kick("config check");
        }
    }

    /**
     * Exchange accounts can be set up while the app's authenticator for them is installed.
     */
    public static boolean isExchangeEnabled(Context context) {
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            if (ACCOUNT_TYPE.equals(description.type)) {
                return true;
            }
        }
        return false;
    }

    public static ConfigChecker getService(Context context, EmailServiceCallback callback) {
        return new ConfigChecker(context);
    }

    /**
     * The account's server settings changed: its running syncs stop and start again with them.
     */
    public void notifyAccountChanged(long accountId) throws RemoteException {
        ExchangeService.restartAccountSync(context, accountId, false, false);
    }
}
