/*
 * Stores the contact editor's default account in the default SharedPreferences and builds an
 * account picker Intent, with the account data coming from SyncPolicies. getInstance creates one
 * shared instance on first use, bound to the application context. The default account is kept as a
 * PolicyKey storage string; a stored value that fails to parse is cleared and reported as no
 * default.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContactAccountStore {
    public static final List<PolicyKey> knownAccounts;
    public static ContactAccountStore instance;
    public final Context context;
    public final SharedPreferences preferences;
    public final SyncPolicies accountRepository;

    static {
        knownAccounts = new ArrayList<>();
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed on later
     * calls are ignored.
     */
    public static synchronized ContactAccountStore getInstance(Context context) {
        ContactAccountStore contactAccountStore;
        synchronized (ContactAccountStore.class) {
            if (instance == null) {
                instance = new ContactAccountStore(context);
            }
            contactAccountStore = instance;
        }
        return contactAccountStore;
    }

    public ContactAccountStore(Context applicationContext) {
        this(applicationContext, SyncPolicies.getInstance(applicationContext));
    }

    public ContactAccountStore(Context context, SyncPolicies syncPolicies) {
        // Keeps the application context, so the store does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.accountRepository = syncPolicies;
    }

    public Intent createAccountPickerIntent() {
        // The picker is limited to the account types returned by getKnownAccountNames, with no
        // preselected account and no forced prompt.
        return AccountManager.newChooseAccountIntent(null, new ArrayList<Account>(), getKnownAccountNames(), false, null, null, null, null);
    }

    /**
     * resultCode is not checked. The account comes from the standard "accountType" and
     * "authAccount" extras, and a null Intent or an empty value gives null.
     */
    public PolicyKey parseAccountResult(int resultCode, Intent intent) {
        if (intent == null) {
            return null;
        }
        String accountType = intent.getStringExtra("accountType");
        String accountName = intent.getStringExtra("authAccount");
        if (!TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(accountName)) {
            return new PolicyKey(accountName, accountType, null);
        }
        return null;
    }

    public void saveDefaultAccount(PolicyKey policyKey) {
        // The saved flag is set on every call, even when the default is being cleared.
        SharedPreferences.Editor editor = this.preferences.edit().putBoolean("ContactEditorUtils_anything_saved", true);
        if (policyKey == null) {
            // Empty strings mean "no default"; getDefaultAccount returns null for them.
            editor.putString("ContactEditorUtils_known_accounts", "");
            editor.putString("ContactEditorUtils_default_account", "");
        } else {
            // Stores a snapshot of the current known accounts next to the default.
            editor.putString("ContactEditorUtils_known_accounts", PolicyKey.listToString(getKnownAccounts()));
            editor.putString("ContactEditorUtils_default_account", policyKey.toStorageString());
        }
        // apply writes asynchronously, so the change is seen at once in memory but reaches disk
        // later.
        editor.apply();
    }

    public PolicyKey getDefaultAccount() {
        String string = this.preferences.getString("ContactEditorUtils_default_account", null);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return PolicyKey.fromString(string);
        } catch (IllegalArgumentException e) {
            FileLogger.logError("ContactEditorUtils", "Error with retrieving default account " + e.toString());
            clearDefaultAccount();
            return null;
        }
    }

    public final List<PolicyKey> getKnownAccounts() {
        return this.accountRepository.getPolicyKeys(true);
    }

    public String[] getKnownAccountNames() {
        // The set removes duplicate types; for example, three records of one type yield a single
        // entry.
        Set<String> newHashSet = CollectionsFactory.newHashSet();
        for (AccountRecord accountRecord : this.accountRepository.getAccounts(true)) {
            newHashSet.add(accountRecord.accountType);
        }
        return newHashSet.toArray(new String[newHashSet.size()]);
    }

    public final void clearDefaultAccount() {
        this.preferences.edit().putString("ContactEditorUtils_known_accounts", "").putString("ContactEditorUtils_default_account", "").apply();
    }
}
