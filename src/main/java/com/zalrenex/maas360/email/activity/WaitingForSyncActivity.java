package com.zalrenex.maas360.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BackgroundExecutor;
import unnamed.FileLogger;
import unnamed.SdkActivity;

/**
 * Activity that shows a waiting message until a sync first occurs.
 */
public class WaitingForSyncActivity extends SdkActivity {

    /** Field containing the logging tag. */
    public static final String TAG = WaitingForSyncActivity.class.getSimpleName();
    /** The account to wait for. */
    public long accountId;
    /** The mailbox finder used to wait for a mailbox. */
    public MailboxFinder mailboxFinder;
    /** A view with the message and progress indicator that is waiting. */
    public View progressView;
    /**
     * Waiter that is cancelled when the activity is destroyed.
     */
    public final BackgroundExecutor.Tracker waiter = new BackgroundExecutor.Tracker();
    /** A mailbox finder listener. */
    public final MailboxFinder.MailboxFinderListener finderListener =
            new MailboxFinder.MailboxFinderListener() {

        // A missing mailbox is reported the same way as a missing account, with result 2.
        @Override
        public void onMailboxNotFound(long accountId) {
            FileLogger.logInfo("Email", "On mailbox not found");
            onAccountNotFound();
        }

        @Override
        public void onAccountSecurityHold(long accountId) {
            FileLogger.logInfo("Email", "On account security hold");
            clearFinder();
            // Result 3 marks a security hold, 2 a missing account or mailbox, and RESULT_OK a
            // found mailbox. The caller tells the outcomes apart by these values.
            setResult(3);
            finish();
        }

        @Override
        public void onMailboxFound(long accountId, long mailboxId) {
            FileLogger.logInfo("Email", "On mailbox found");
            clearFinder();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onAccountNotFound() {
            FileLogger.logInfo("Email", "On account not found");
            clearFinder();
            setResult(2);
            finish();
        }

        /**
         * Clear the mailbox finder instance (called when it returns a result)
         */
        public final void clearFinder() {
            // The finder has already delivered its result, so dropping it keeps stopMailboxFinder
            // from stopping it again on destroy.
            mailboxFinder = null;
        }
    };

    /** {@inheritDoc} */
    @Override
    public void callSuperOnCreate(Bundle savedInstanceState) {
        FileLogger.logInfo(TAG, "Activity create");
        super.callSuperOnCreate(savedInstanceState);
        progressView = LayoutInflater.from(this).inflate(R.layout.waiting_for_sync_message, null);
        addContentView(progressView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        invalidateOptionsMenu();
        // Get the wait parameters
        Intent intent = getIntent();
        // -1 when the caller passes no account id; the finder then receives -1 as well.
        accountId = intent.getLongExtra("ACCOUNT_ID", -1);
        startMailboxFinder();
    }

    /** {@inheritDoc} */
    @Override
    public void callSuperOnDestroy() {
        FileLogger.logInfo(TAG, "Activity destroy");
        // Stopping the finder and cancelling the waiter keeps neither running after the activity
        // is gone.
        stopMailboxFinder();
        waiter.cancelAll();
        super.callSuperOnDestroy();
    }

    /**
     * Starts a new mailbox finder for the account, stopping any running one.
     */
    public final void startMailboxFinder() {
        FileLogger.logInfo("Email", "Inbox not found.  Starting mailbox finder...");
        // Only one finder runs at a time, so any earlier one is stopped first.
        stopMailboxFinder();
        mailboxFinder = new MailboxFinder(this, accountId,
                0, finderListener);
        mailboxFinder.start();
    }

    /**
     * Stops the running mailbox finder, if any.
     */
    public final void stopMailboxFinder() {
        FileLogger.logInfo("Email", "Stopping mailbox finder...");
        if (mailboxFinder != null) {
            mailboxFinder.stop();
            mailboxFinder = null;
        }
    }

}
