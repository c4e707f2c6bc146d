package com.zalrenex.maas360.android.control.contacts.ui.export;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;

import unnamed.EmailAccount;
import unnamed.FileLogger;

/**
 * Adds the account that the corporate contacts are exported under in the device's contacts,
 * named after the default mail account, and reports it to the account manager that asked.
 */
public class NativeContactsAuthenticationActivity extends AccountAuthenticatorActivity {
    public static final String TAG = "NativeContactsAuthenticationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EmailAccount emailAccount = EmailAccount.getDefaultAccount(this);
        Bundle result = new Bundle();
        if (emailAccount == null) {
            // Without a mail account there are no corporate contacts to export.
            FileLogger.logWarning(TAG, "No mail account, the export account is not added");
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_CANCELED);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "No account configured");
        } else {
            Account account = new Account(emailAccount.emailAddress, getString(R.string.contacts_export_account_type));
            AccountManager.get(this).addAccountExplicitly(account, null, null);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }
        setAccountAuthenticatorResult(result);
        finish();
    }
}
