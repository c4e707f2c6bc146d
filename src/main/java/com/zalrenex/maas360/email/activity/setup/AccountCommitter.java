package com.zalrenex.maas360.email.activity.setup;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import unnamed.EmailAccount;

/**
 * Writes the account under setup to the provider. A new account is inserted together with its two
 * host auths and registered as a system account through the app's authenticator
 * (com.zalrenex.maas360.exchange); a stored one has its row updated, but for its policy link.
 */
public class AccountCommitter {

    public static void commit(Context context, EmailAccount account) {
        if (!account.isSaved()) {
            account.save(context);
            Bundle options = new Bundle();
            options.putString("username", account.emailAddress);
            options.putString(AccountManager.KEY_PASSWORD, account.getIncomingServer(context).password);
            AccountManager.get(context).addAccount("com.zalrenex.maas360.exchange", null, null, options, null, null,
                    null);
        } else {
            // The policy link is SecurityPolicy's, which writes it to the row alone: the account
            // in memory may not know it.
            ContentValues cv = account.toContentValues();
            cv.remove("policyKey");
            account.update(context, cv);
        }
    }
}
