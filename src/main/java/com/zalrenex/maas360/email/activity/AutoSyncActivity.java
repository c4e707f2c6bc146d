/*
 * Lets the user change per-mailbox auto-sync for one account and saves those changes in a single
 * content provider batch. callSuperOnCreate requires an EXTRA_ACCOUNT_ID extra, then hosts a
 * MailboxListFragment, reusing the tagged instance after recreation. The save menu action collects
 * the fragment adapter's pending changes and, on a background thread, writes each mailbox's
 * userEnabledAutoSync flag and sync interval, stops sync for disabled mailboxes and restarts
 * account sync. Back on the main thread, enabled mailboxes are registered with MailController and
 * the activity finishes; on failure a toast is shown and the screen stays open.
 */
package com.zalrenex.maas360.email.activity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.MailController;
import com.zalrenex.maas360.exchange.ExchangeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.BackgroundExecutor;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;
import unnamed.MailboxItem;
import unnamed.MailboxListFragment;
import unnamed.MenuResourceIds;
import unnamed.ProcessingException2;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;

public class AutoSyncActivity extends SdkActivity {

    public static final String TAG = AutoSyncActivity.class.getSimpleName();

    /**
     * Assigned in callSuperOnCreate; saveAutoSyncSettings reads its adapter to learn which
     * mailboxes changed.
     */
    public MailboxListFragment mailboxListFragment;

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.auto_sync_activity);

        Intent intent = getIntent();
        long accountId = intent.getLongExtra("EXTRA_ACCOUNT_ID", -1);
        // -1 is the default returned when the extra is missing, so it stands for "no account" here
        // and again in saveAutoSyncSettings.
        if (accountId == -1) {
            FileLogger.logWarning(TAG, "No account specified for auto-sync activity");
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up by tag; creating a new one would replace the restored instance.
        if (savedInstanceState != null) {
            mailboxListFragment = (MailboxListFragment) fm.findFragmentByTag("MAILBOX_LIST_FRAGMENT_TAG");
        } else {
            mailboxListFragment = MailboxListFragment.newInstance(accountId);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ResourceIds3.fragment_placeholder,mailboxListFragment,
                    "MAILBOX_LIST_FRAGMENT_TAG");
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResourceIds.email_auto_sync_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds3.save_auto_sync_action) {
            saveAutoSyncSettings();
        }else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so the menu event is treated as consumed even for ids not
        // handled here.
        return true;
    }

    public void saveAutoSyncSettings() {
        // Only the map's values are used below. With no changes there is nothing to write, so the
        // save action simply acts like Back.
        Map<Long, MailboxItem> mailboxSettings = mailboxListFragment.getAdapter().getChanges();
        if (!mailboxSettings.isEmpty()) {
            new BackgroundExecutor<Void, Void, Boolean>(null) {

                // Filled while building the batch; disabledMailboxes is used after the batch on
                // the background thread, and enabledMailboxes in onPostExecute on the main thread.
                public final ArrayList<MailboxItem> enabledMailboxes = new ArrayList<MailboxItem>();
                public final ArrayList<MailboxItem> disabledMailboxes = new ArrayList<MailboxItem>();

                @Override
                public Boolean doInBackground(Void... aVoid) {
                    final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    // One ContentValues instance is reused and cleared for every mailbox before
                    // its two keys are written.
                    final ContentValues cv = new ContentValues();
                    int accountSyncInterval;

                    // Caches each account's interval so mailboxes of the same account need only
                    // one provider query; for example, three changed mailboxes in account 5 query
                    // account 5 once.
                    Map<Long, Integer> accountSyncIntervalCache = new HashMap<Long, Integer>();

                    for (Map.Entry<Long, MailboxItem> entry : mailboxSettings.entrySet()) {
                        MailboxItem mailboxSyncSetting = entry.getValue();
                        long mailboxId = mailboxSyncSetting.getMailboxId();
                        boolean autoSyncEnabled = mailboxSyncSetting.isAutoSyncEnabled();
                        long accountId = mailboxSyncSetting.getAccountId();
                        if (accountSyncIntervalCache.containsKey(accountId)) {
                            accountSyncInterval = accountSyncIntervalCache.get(accountId);
                        } else {
                            Cursor c = getContentResolver().query(
                                             EmailAccount.ACCOUNT_URI,
                                             new String[]{"syncInterval"},
                                             "_id=?",
                                             new String[]{String.valueOf(accountId)},
                                             null);
                            // A null cursor throws ProcessingException2 out of doInBackground
                            // instead of returning false.
                            if (c == null) {
                                throw new ProcessingException2();
                            } else {
                                try {
                                    // If the account row is missing, the whole save stops and
                                    // returns false; operations already built for earlier
                                    // mailboxes are never applied.
                                    if (c.moveToFirst()) {
                                        accountSyncInterval = c.getInt(0);
                                    } else {
                                        FileLogger.logWarning(TAG, "can't find out account");
                                        return false;
                                    }
                                } finally {
                                    c.close();
                                }
                            }
                        }

                        Uri mailboxUri = ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId);
                        cv.clear();
                        cv.put("userEnabledAutoSync", autoSyncEnabled);
                        // An enabled mailbox takes its account's interval, so an account interval
                        // of 15 is written as 15, while a disabled mailbox gets -1.
                        if (autoSyncEnabled) {
                            enabledMailboxes.add(mailboxSyncSetting);
                            cv.put("syncInterval", accountSyncInterval);
                        } else {
                            disabledMailboxes.add(mailboxSyncSetting);
                            cv.put("syncInterval", -1);
                        }
                        // Yielding is allowed on each update, so the provider may yield between
                        // operations of this batch.
                        ops.add(ContentProviderOperation.newUpdate(mailboxUri).withValues(cv).withYieldAllowed(true).build());
                    }

                    try {
                        // All updates go through one applyBatch call. Sync is stopped for disabled
                        // mailboxes only after the batch has succeeded.
                        getContentResolver().applyBatch("com.zalrenex.maas360.email.provider", ops);
                        for (MailboxItem mailboxSyncSetting : disabledMailboxes) {
                            long mailboxId = mailboxSyncSetting.getMailboxId();
                            long accountId = mailboxSyncSetting.getAccountId();
                            FileLogger.logInfo(TAG, "mailbox " + mailboxId + " in account " + accountId +
                                    " was disabled auto sync");
                            ExchangeService.stopMailboxSync(mailboxId);
                        }
                        // The account to restart comes from the launching intent, not from the
                        // changed mailboxes.
                        long accountId = getIntent().getLongExtra("EXTRA_ACCOUNT_ID", -1);
                        //start account sync now to sync mailboxes on their own sync settings
                        if (accountId != -1) {
                            ExchangeService.startAccountSync(getApplicationContext(), accountId, false, false);
                        }

                        return true;
                    } catch (RemoteException e) {
                        FileLogger.logError(TAG, e, "apply mailbox sync setting failed");
                    } catch (OperationApplicationException e) {
                        FileLogger.logError(TAG, e, "apply mailbox sync setting failed");
                    }
                    return false;
                }

                @Override
                public void onPostExecute(Boolean success) {
                    // MailController is told about enabled mailboxes only after the provider
                    // update succeeded, and this runs on the main thread.
                    if (success) {
                        for (MailboxItem mailboxSyncSetting : enabledMailboxes) {
                            long mailboxId = mailboxSyncSetting.getMailboxId();
                            long accountId = mailboxSyncSetting.getAccountId();
                            FileLogger.logInfo(TAG, "mailbox " + mailboxId + " in account " + accountId +
                                    " was enabled auto sync");
                            MailController.getInstance(AutoSyncActivity.this).setMailboxAutoSync(accountId, mailboxId, true);
                        }
                        finish();
                    } else {
                        Toast.makeText(AutoSyncActivity.this, R.string.enable_auto_sync_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute((Void[]) null);
        } else {
            onBackPressed();
        }
    }

}
