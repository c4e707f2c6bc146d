/*
 * Shows a FilterFragment for the given mailbox. When the save action is chosen, it writes the
 * fragment's flags to that mailbox's filterFlags column through the content resolver on a
 * background thread. The fragment is tagged, so a recreated activity finds the restored instance
 * instead of adding a second one.
 */
package com.zalrenex.maas360.email.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BackgroundExecutor;
import unnamed.FileLogger;
import unnamed.FilterFragment;
import unnamed.Mailbox2;
import unnamed.MenuResourceIds;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;

/**
 * Activity to perform filter operation.
 * The mailboxId to filter on must be passed through Intent extra EXTRA_MAILBOX_ID.
 * A Filter Fragment is queried for configuring the filter parameters.
 * On user clicking on the Save action the filter parameters are applied and activity is finished.
 */
public class FilterActivity extends SdkActivity {

    public FilterFragment filterFragment;
    public long mailboxId;
    public static final String TAG = FilterActivity.class.getSimpleName();

    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);

        mailboxId = getIntent().getLongExtra("EXTRA_MAILBOX_ID", -1);
        // A missing extra yields -1 and finishes before any layout is set, while 0 is accepted.
        if (mailboxId < 0) {
            FileLogger.logWarning(TAG, "Filter not applicable for mailbox: " + mailboxId, ". Finishing activity");
            finish();
            return;
        }
        setContentView(R.layout.filter_activity);

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (savedInstanceState != null) {
            // On recreation the fragment manager re-adds the fragment, so it is looked up by tag
            // rather than created again.
            filterFragment = (FilterFragment) fragmentManager
                    .findFragmentByTag("FILTER_FRAGMENT_TAG");

        } else {
            filterFragment = FilterFragment.newInstance(mailboxId);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(ResourceIds3.fragment_placeholder, filterFragment, "FILTER_FRAGMENT_TAG");
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuResourceIds.email_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds3.save_filter_action) {
            applyFilter();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, so no item reaches the superclass.
        return true;
    }

    private void applyFilter() {
        // Flags are read on the UI thread before the activity finishes; the worker uses only this
        // captured value and mailboxId.
        final int filterFlags = filterFragment.getFilterFlags();
        BackgroundExecutor.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                FileLogger.logInfo(TAG, "Applying filter: " + filterFlags, " for mailbox: " + mailboxId);
                Uri uri = ContentUris.withAppendedId(Mailbox2.CONTENT_URI, mailboxId);
                ContentValues cv = new ContentValues();
                cv.put("filterFlags", filterFlags);
                // Updates the single row addressed by appending mailboxId to the mailbox URI, with
                // no selection.
                getContentResolver().update(uri, cv, null, null);
            }
        });
        // Finishes at once without waiting for the update to complete.
        finish();
    }
}
