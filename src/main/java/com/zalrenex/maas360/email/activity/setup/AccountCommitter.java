package com.zalrenex.maas360.email.activity.setup;

import android.content.Context;

import unnamed.EmailAccount;

/**
 * Writes the account under setup to the provider: a new account is inserted together with its
 * two host auths, a stored one has its row updated.
 */
public class AccountCommitter {

    public static void commit(Context context, EmailAccount account) {
        if (!account.isSaved()) {
            account.save(context);
        } else {
            account.update(context, account.toContentValues());
        }
    }
}
