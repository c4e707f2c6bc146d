package com.zalrenex.maas360.email.activity.setup;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import unnamed.EmailAccount;

/**
 * Writes the account under setup to the provider. A new account is inserted together with its two
 * host auths and registered as a system account through the app's authenticator
 * (com.zalrenex.maas360.exchange); a stored one has its row updated.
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
            account.update(context, account.toContentValues());
        }
    }
}
