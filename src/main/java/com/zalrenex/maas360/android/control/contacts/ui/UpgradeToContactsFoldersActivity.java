package com.zalrenex.maas360.android.control.contacts.ui;

import android.content.Intent;
import android.os.Bundle;

import unnamed.BackgroundExecutor;
import unnamed.BaseActivity;
import unnamed.ContactFolderManager;
import unnamed.FileLogger;

/**
 * Opened by Welcome, by class name, when the account's contacts are not kept in folders yet: runs
 * the account's contacts folder upgrade off the UI thread, then opens the contacts screen as
 * Welcome would have.
 */
public class UpgradeToContactsFoldersActivity extends BaseActivity {

    public static final String TAG = UpgradeToContactsFoldersActivity.class.getSimpleName();

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        final long accountId = getIntent().getLongExtra("accountId", -1);
        FileLogger.logInfo(TAG, "Upgrading contacts folders of account " + accountId);
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                ContactFolderManager.upgradeAccountById(UpgradeToContactsFoldersActivity.this, accountId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.setPackage(getPackageName());
                        intent.addCategory("com.zalrenex.maas360.android.APP_CONTACTS_INTERNAL");
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
}
