package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact accounts and their account types. Contacts are synced for every mail account under
 * the contacts sync's one account type (ContactsSyncHelper.ACCOUNT_TYPE), so each mail account is a
 * contact account of that type.
 */
public class SyncPolicies {
    public static SyncPolicies instance;
    public final Context context;
    public final AccountRecord accountType;

    public static synchronized SyncPolicies getInstance(Context context) {
        if (instance == null) {
            instance = new SyncPolicies(context.getApplicationContext());
        }
        return instance;
    }

    public SyncPolicies(Context context) {
        this.context = context;
        // The app's own package shows and syncs the type, which has every data kind.
        this.accountType = new FallbackAccountType(context, context.getPackageName());
        this.accountType.accountType = ContactsSyncHelper.ACCOUNT_TYPE;
    }

    /**
     * The contact accounts; with contactWritableOnly, none when the type's contacts are read only.
     */
    public List<PolicyKey> getPolicyKeys(boolean contactWritableOnly) {
        List<PolicyKey> accounts = new ArrayList<PolicyKey>();
        if (contactWritableOnly && !accountType.areContactsWritable()) {
            return accounts;
        }
        for (EmailAccount account : EmailAccount.getAllAccounts(context)) {
            accounts.add(new PolicyKey(account.emailAddress, accountType.accountType, null));
        }
        return accounts;
    }

    /**
     * The account types that have contact accounts.
     */
    public List<AccountRecord> getAccounts(boolean contactWritableOnly) {
        List<AccountRecord> types = new ArrayList<AccountRecord>();
        if (!getPolicyKeys(contactWritableOnly).isEmpty()) {
            types.add(accountType);
        }
        return types;
    }
}
