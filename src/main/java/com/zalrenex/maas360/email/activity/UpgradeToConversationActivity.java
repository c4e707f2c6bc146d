package com.zalrenex.maas360.email.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.email.service.UpgradeToConversationService;

import unnamed.MailPreferences;
import unnamed.BaseActivity;
import unnamed.FileLogger;
import unnamed.ResourceIds3;

public class UpgradeToConversationActivity extends BaseActivity implements UpgradeToConversationService.ProgressListener {
    
    public static final String TAG = UpgradeToConversationActivity.class.getSimpleName();
    /**
     * Set from the service connection callbacks and read from progress callbacks, hence volatile.
     */
    public volatile boolean isBound = false;
    /**
     * Set when bindService is called and reset when the binding is released in onStop.
     */
    private boolean bindRequested = false;
    public UpgradeToConversationService.UpgradeBinder serviceBinder;
    public TextView mailboxStatusView = null;
    public TextView conversationStatusView = null;
    public TextView accountStatusView = null;
    /**
     * Created with the activity, so posted tasks run on the thread that may touch the status
     * views.
     */
    public Handler handler = new Handler();
    /**
     * Flag set in the onResume and reset in onPause of activity.
     */
    public boolean isResumed = false;
    
    /**
     * Connection to the upgrade service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (UpgradeToConversationService.UpgradeBinder) service;
            if (serviceBinder != null) {
                serviceBinder.setListener(UpgradeToConversationActivity.this);
                isBound = true;
            } else {
                FileLogger.logError(TAG, "Fatal: Service Binding failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
            // The listener is cleared so the service stops calling back into this activity.
            if (serviceBinder != null) {
                serviceBinder.setListener(null);
            }
        }
    };
    /**
     * Time of the last progress update.
     */
    public volatile long lastUpdateTime = 0;
    public boolean pendingRedirect = false;
    
    /**
     * While paused, the redirect is only remembered and then performed in onResume.
     */
    @Override
    public void onAccountFinished(String accountName, boolean success) {
        if (isResumed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    redirectToWelcome();
                }
            });
        } else {
            pendingRedirect = true;
        }
    }

    @Override
    public void onProgressUpdate(final String accountName, final UpgradeToConversationService.ProgressState progress) {
        if (isBound && isResumed) {
            // Update the progress of upgrade only if the activity is bound
            long curTime = System.currentTimeMillis();
            // lastUpdateTime starts at 0, so the first update always passes. After that, at most
            // one view update runs per 100 ms: of updates arriving 50 and 120 ms later, only the
            // second is shown. Dropped updates are not replayed.
            if (curTime - lastUpdateTime > 100) {
                lastUpdateTime = curTime;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        updateStatusViews(accountName, progress);
                    }
                };
                handler.post(task);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_conversations);
        mailboxStatusView = (TextView) findViewById(
                ResourceIds3.activity_upgrade_to_conversations_mailbox_status);
        conversationStatusView = (TextView) findViewById(
                ResourceIds3.activity_upgrade_to_conversations_num_conversations_status);
        accountStatusView = (TextView) findViewById(
                ResourceIds3.activity_upgrade_to_conversations_account_status);
        // Status lines stay hidden until the first progress update makes them visible.
        mailboxStatusView.setVisibility(View.GONE);
        conversationStatusView.setVisibility(View.GONE);
        accountStatusView.setVisibility(View.GONE);
    }
    
    @Override
    public void onDestroy() {
        // Kept while stopped, so a finished account is remembered for onStart and onResume
        if (serviceBinder != null && serviceBinder.listener == this) {
            serviceBinder.setListener(null);
        }
        handler = null;
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (pendingRedirect) {
            redirectToWelcome();
        }
    
    }
    
    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!MailPreferences.getInstance(this).isConversationBuildRequired()) {
            // Setup is not complete; go back to the welcome screen instead of binding to the
            // upgrade service.
            redirectToWelcome();
            return;
        }
        if (!pendingRedirect) {
            // Do not bind if there is a pending redirect. This avoids any race with onAccountFinished callback
            Intent intent = new Intent(this, UpgradeToConversationService.class);
            // Started from the foreground here, as the database upgrade cannot start it on S and later
            startService(intent);
            bindService(intent, serviceConnection, 513);
            bindRequested = true;
        }
    }
    
    @Override
    public void onStop() {
        // Unbinds whenever bindService was called. Resetting bindRequested keeps a second onStop from
        // unbinding twice.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            isBound = false;
        }
        super.onStop();
    }

    
    /**
     * Updates the status views with the progress state and account info.
     * @param accountName name of the account which is being upgraded.
     * @param state progress state of the supplied account.
     */
    public void updateStatusViews(String accountName, UpgradeToConversationService.ProgressState state) {
        if (mailboxStatusView.getVisibility() == View.GONE) {
            mailboxStatusView.setVisibility(View.VISIBLE);
        }
        if (conversationStatusView.getVisibility() == View.GONE) {
            conversationStatusView.setVisibility(View.VISIBLE);
        }
        if (accountStatusView.getVisibility() == View.GONE) {
            accountStatusView.setVisibility(View.VISIBLE);
        }
        accountStatusView.setText(getResources().getString(R.string.email_upgrade_account, 
                accountName));
        mailboxStatusView.setText(getResources().getString(R.string.email_upgrade_in_num_mailboxes, 
                state.mailboxIndex, state.totalMailboxes));
        conversationStatusView.setText(getResources().getString(
                R.string.email_upgrade_in_num_conversations, state.threadIndex, 
                state.totalThreads));
    }

    /**
     * finish() removes this screen so Back doesn't return to the upgrade progress.
     */
    public final void redirectToWelcome() {
        Intent intent = new Intent(this, Welcome.class);
        startActivity(intent);
        finish();
    }
}
