/*
 * A rich text editor that, whenever the base editor reports user activity, asks the shared account
 * auth store whether an SSO refresh is due at the current time and, if so, runs the refresh on a
 * new thread off the caller's thread. Auth exceptions on either thread are only logged at debug
 * level.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.zalrenex.maas360.android.richtexteditor.RichEditText;

import unnamed.AccountAuthStore;
import unnamed.AuthException2;
import unnamed.FileLogger;

public class MaaS360SSORichEditText extends RichEditText {
    
    private final static String TAG = MaaS360SSORichEditText.class.getSimpleName();
    
    public MaaS360SSORichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Starts a background SSO refresh when one is due
    @Override
    public void onUserActivity() {
        super.onUserActivity();
        try {
            // Each due check starts its own new thread rather than reusing one.
            if(AccountAuthStore.getInstance(false).isRefreshDue(System.currentTimeMillis())) {
                Thread refreshThread = new Thread(new SsoRefreshTask());
                refreshThread.start();
            }
        }catch(AuthException2 e) {
            FileLogger.logDebug(TAG, e.getMessage());
        }
    }
    
    private class SsoRefreshTask implements Runnable {

        @Override
        public void run() {
            try {
                // Looks the store up again on the worker thread instead of capturing the instance
                // checked in onUserActivity.
                AccountAuthStore accountAuthStore = AccountAuthStore.getInstance(false);
                accountAuthStore.refresh(false, true);
            }catch(AuthException2 e) {
                FileLogger.logDebug(TAG, e.getMessage());
            }
        }
    }
}
