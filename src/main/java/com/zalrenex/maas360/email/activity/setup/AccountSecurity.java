package com.zalrenex.maas360.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.email.NotificationController;

import unnamed.BaseActivity2;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.SdkActivator;

/**
 * Screen without a view behind the security notification. An account stays on security hold
 * until the agent applies its policies to it, so while it is on hold the agent is opened at the
 * email container, where the user completes what the policies ask; once the hold is over the
 * notification goes away.
 */
public class AccountSecurity extends BaseActivity2 {
    public static final String TAG = "AccountSecurity";

    public static final String EXTRA_ACCOUNT_ID = "ACCOUNT_ID";
    public static final String EXTRA_SHOW_DIALOG = "SHOW_DIALOG";

    public static Intent createSecurityIntent(Context context, long accountId, boolean showDialog) {
        Intent intent = new Intent(context, AccountSecurity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_SHOW_DIALOG, showDialog);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1);
        EmailAccount account = EmailAccount.getAccountById(this, accountId);
        if (account != null && account.isOnHold()) {
            FileLogger.logInfo(TAG, "Account " + accountId + " is on security hold, opening the agent");
            SdkActivator.openMaaSAppWithContainerKey(this);
            finish();
            return;
        }
        FileLogger.logInfo(TAG, "Account " + accountId + " is not on security hold");
        NotificationController.getInstance(this).cancelSystemNotification();
        finish();
    }
}
