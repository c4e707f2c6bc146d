package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.zalrenex.maas360.email.Controller;

import java.util.List;

/**
 * Makes the provider's accounts and the system accounts agree: a provider account whose system
 * account was removed is deleted, and a system account without a provider account is removed.
 * Delegate accounts have no system account, and an account still being set up (flag 0x10) is left
 * alone.
 */
public class AccountReconciler {
    public static final String TAG = "AccountReconciler";

    public static void reconcile(Context context, List<EmailAccount> providerAccounts, Account[] systemAccounts,
            Context resolverContext) {
        for (EmailAccount providerAccount : providerAccounts) {
            if (providerAccount.hasDelegateParent() || (providerAccount.flags & 0x10) != 0) {
                continue;
            }
            if (!containsName(systemAccounts, providerAccount.emailAddress)) {
                FileLogger.logInfo(TAG, "System account removed; deleting account " + providerAccount.id);
                Controller.getInstance(context).deleteAccount(providerAccount.id, resolverContext);
            }
        }
        for (Account systemAccount : systemAccounts) {
            if (EmailAccount.findByEmailAddress(systemAccount.name, EmailAccount.getAllAccounts(context)) == null) {
                FileLogger.logInfo(TAG, "No account for a system account; removing it");
                AccountManager.get(context).removeAccountExplicitly(systemAccount);
            }
        }
    }

    private static boolean containsName(Account[] accounts, String name) {
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
