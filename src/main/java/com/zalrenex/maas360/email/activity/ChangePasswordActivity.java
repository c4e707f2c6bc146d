/*
 * Loads the account named by the "account_id" extra on a background thread, then on the UI thread
 * shows its address and reveals the update button. For Azure SSO accounts it opens the verify
 * dialog at once. The dialog gets the account and the current password text, and onClick opens the
 * same dialog again. Any activity result ends the screen. An id of 1 skips the lookup and goes to
 * SdkActivator instead, and an id with no matching account finishes the activity.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;

import unnamed.SdkActivator;
import unnamed.BaseActivity;
import unnamed.BackgroundExecutor;
import unnamed.EmailAccount;
import unnamed.PasswordChangeDialog;
import unnamed.ResourceIds3;

/**
*
* Activity to launch the password dialog for an account.
*
*/

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    
    public EmailAccount account;
    public TextView accountLabel;
    public EditText passwordField;
    public View passwordWrapper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.change_password_activity);
        accountLabel = (TextView) findViewById(ResourceIds3.account_label);
        passwordField = (EditText) findViewById(ResourceIds3.password);
        passwordWrapper = findViewById(ResourceIds3.password_wrapper);
        
        // A missing extra defaults to -1, which is not the special value 1, so it goes through the
        // background lookup.
        long accountId = getIntent().getLongExtra("account_id", -1);
        if (accountId == 1L) {
            SdkActivator.openMaaSAppWithContainerKey(this);
        } else {
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                public void run() {
                    // Written on the worker thread and read later by the UI runnable and by
                    // onClick; the UI runnable is posted only after this assignment.
                    account = EmailAccount.getAccountById(getApplicationContext(), accountId);
                    
                    if (account != null) {
                        // Called before posting to the UI thread, where account.incomingServer is
                        // read.
                        account.getIncomingServer(getApplicationContext());
                        
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                accountLabel.setText(account.emailAddress);
                                // The update button appears only once the account is loaded, so
                                // clicks reaching onClick come after account is set.
                                findViewById(ResourceIds3.update_password).setVisibility(View.VISIBLE);
                                if (account.incomingServer.useAzureSso) {
                                    PasswordChangeDialog.showVerify(ChangePasswordActivity.this, 
                                            getSupportFragmentManager(), account, 
                                            passwordField.getText().toString());
                                    // Azure SSO accounts need no typed password, so the field is
                                    // hidden after the dialog is shown.
                                    passwordWrapper.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        finish();
                    }
                }
            });
            
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Finishes on every result, whatever the request or result code.
        finish();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds3.update_password) {
            PasswordChangeDialog.showVerify(this, getSupportFragmentManager(), account, passwordField.getText().toString());
        }
    }
}
