/*
 * Collects email, user name, domain and password for a new account, prefilling and locking any
 * fields given as intent extras. onClick validates the input and hands it either to a configuring
 * dialog or, for certificate auth lacking a certificate or its password, to a certificate request
 * dialog. Server, SSL, certificate and Azure settings come only from the intent, never from
 * fields. showCertificatePasswordPrompt sets showPassword, which onSaveInstanceState keeps so that
 * a recreated certificate screen still shows the password field.
 */
package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BaseActivity;
import unnamed.CertificateRequestDialog;
import unnamed.ConfigureAccountDialog;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.ResourceIds3;

/**
*
* Screen to configure the email account
*
*/

public class ConfigureAccountActivity extends BaseActivity implements View.OnClickListener {

    public EditText email;
    public EditText username;
    public EditText domain;
    public EditText password;
    public TextInputLayout emailWrapper;
    public TextInputLayout usernameWrapper;
    public TextInputLayout domainWrapper;
    public TextInputLayout passwordWrapper;
    public TextView certificateMessage;
    public ScrollView scrollView;

    /**
     * True once a certificate password has been asked for; read in onCreate before the certificate
     * branch decides whether to hide the password field.
     */
    public boolean showPassword;

    public static final String TAG = ConfigureAccountActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configure_account_activity);
        Toolbar toolbar = (Toolbar) findViewById(ResourceIds3.maas_common_toolbar);
        setSupportActionBar(toolbar);
        email = (EditText) findViewById(ResourceIds3.email_address);
        username = (EditText) findViewById(ResourceIds3.username);
        domain = (EditText) findViewById(ResourceIds3.domain);
        password = (EditText) findViewById(ResourceIds3.password);
        emailWrapper = (TextInputLayout) findViewById(ResourceIds3.email_wrapper);
        usernameWrapper = (TextInputLayout) findViewById(ResourceIds3.username_wrapper);
        domainWrapper = (TextInputLayout) findViewById(ResourceIds3.domain_wrapper);
        passwordWrapper = (TextInputLayout) findViewById(ResourceIds3.password_wrapper);
        scrollView = (ScrollView) findViewById(ResourceIds3.scrollView);
        certificateMessage = (TextView) findViewById(ResourceIds3.certificate_message);

        String emailId = getIntent().getStringExtra("email");
        String emailUserName = getIntent().getStringExtra("username");
        String domainName = getIntent().getStringExtra("domain");

        // Prefilled values are locked, so the user can type only the fields the intent left empty.
        setLockedText(emailId, email);
        setLockedText(emailUserName, username);
        // With a user name given but no domain, the domain field is hidden entirely. Otherwise it
        // is locked when a domain is given, or left editable when none is.
        if (!TextUtils.isEmpty(emailUserName) && TextUtils.isEmpty(domainName)) {
            domainWrapper.setVisibility(View.GONE);
        } else {
            setLockedText(domainName, domain);
        }

        // Restored before the certificate check below, which reads showPassword.
        if (savedInstanceState != null) {
            showPassword = savedInstanceState.getBoolean("showPassword");
        }

        // For certificate auth the password field stays hidden until a certificate password is asked for.
        if ("CERTIFICATE".equals(getIntent().getStringExtra("authType"))) {
            if (!showPassword) {
                passwordWrapper.setVisibility(View.GONE);
            }
            certificateMessage.setVisibility(View.VISIBLE);

            byte[] certData = getIntent().getByteArrayExtra("certData");
            String certAlias = getIntent().getStringExtra("certAlias");
            // A non-empty certificate means one was already received: its alias is shown and the
            // reset button offered. Without one, the message only says a certificate is needed.
            if (certData != null && certData.length > 0) {
                certificateMessage.setText(String.format(
                        getString(R.string.configure_account_certificate_received_id), certAlias));
                findViewById(ResourceIds3.reset_account).setVisibility(View.VISIBLE);
            } else {
                certificateMessage.setText(R.string.configure_account_certificate_needed);
            }
        }
        // Azure SSO hides the password field whatever the certificate branch did, even when
        // showPassword is set.
        if (getIntent().getBooleanExtra("useAzureSSO", false)) {
            passwordWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the EditText with the given value and locks it, or leaves it editable when the value is empty.
     */
    public final void setLockedText(String valueId, EditText editText) {
        if (!TextUtils.isEmpty(valueId)) {
            editText.setText(valueId);
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        } else {
            editText.setEnabled(true);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up behaves like back, yet the call still falls through to the superclass, whose result
        // is returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard from every field first, whichever button was clicked.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(email.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(username.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(domain.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(password.getWindowToken(), 0);

        if (v.getId() == ResourceIds3.reset_account) {
            ConfigureAccountDialog.showResettingDialog(this, getSupportFragmentManager());
        } else if (v.getId() == ResourceIds3.configure_account) {
            // Clears errors from an earlier attempt; the domain wrapper is never given an error in
            // this method.
            emailWrapper.setErrorEnabled(false);
            usernameWrapper.setErrorEnabled(false);
            passwordWrapper.setErrorEnabled(false);
            String emailId = email.getText().toString();
            String userName = username.getText().toString();
            String domainName = domain.getText().toString();
            String passwordText = password.getText().toString();
            String serverName = getIntent().getStringExtra("server");
            String certAlias = getIntent().getStringExtra("certAlias");
            String certPassword = getIntent().getStringExtra("certPassword");
            byte[] certData = getIntent().getByteArrayExtra("certData");
            String certPassPhrase = getIntent().getStringExtra("certPasscode");
            // SSL defaults to on when the extra is missing.
            boolean use_ssl = getIntent().getBooleanExtra("ssl", true);
            boolean useAzureSSO = getIntent().getBooleanExtra("useAzureSSO", false);
            String azureClientId = getIntent().getStringExtra("azureClientId");
            String resourceEndpoint = getIntent().getStringExtra("azureResourceEndpoint");

            emailId = emailId.trim();
            userName = userName.trim();
            domainName = domainName.trim();
            passwordText = passwordText.trim();
            // A missing server extra becomes empty, so the check below reports it rather than trim
            // throwing on null.
            serverName = serverName == null ? "" : serverName.trim();

            // Checks run in a fixed order and stop at the first failure, each flagging one field:
            // email format, server presence, duplicate address, user name, then default account.
            if (TextUtils.isEmpty(emailId) || !Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
                String errorVal = getString(R.string.configure_account_error_email_invalid);
                showFieldError(emailWrapper, email, errorVal);
                return;
            }

            // A missing server is shown to the user as an invalid email error, with the real cause
            // only in the log.
            if (TextUtils.isEmpty(serverName)) {
                String errorMessage = "Server address is missing.";
                FileLogger.logError(TAG, errorMessage);

                String errorVal = getString(R.string.configure_account_error_email_invalid);
                showFieldError(emailWrapper, email, errorVal);
                return;
            }

            // There may be protocol in the server, remove that here
            if (serverName.startsWith("http://") || serverName.startsWith("https://")) {
                serverName = serverName.substring(serverName.indexOf("//") + 2);
            }

            EmailAccount defaultAccount = null;
            // Verify account is unique and find the default account
            for (EmailAccount account : EmailAccount.getAllAccounts(this)) {
                if (account.emailAddress != null && account.emailAddress.equalsIgnoreCase(emailId)) {
                    String errorVal = getString(R.string.configure_account_error_email_already_exists);
                    showFieldError(emailWrapper, email, errorVal);
                    return;
                }
                if (account.isDefault) {
                    defaultAccount = account;
                }
            }

            if (TextUtils.isEmpty(userName)) {
                String errorVal = getString(R.string.configure_account_error_credentials_missing);
                showFieldError(usernameWrapper, username, errorVal);
                return;
            }
            // With no existing default account, the screen closes without configuring anything.
            if (defaultAccount == null) {
                finish();
                return;
            }

            String authType = getIntent().getStringExtra("authType");
            // Certificate auth goes to the request dialog when either the certificate password or
            // the certificate data is missing. That call is not given the typed password, the SSL
            // flag or the certificate data.
            if ("CERTIFICATE".equals(authType) && (TextUtils.isEmpty(certPassword) || certData == null || certData.length == 0)) {
                CertificateRequestDialog.show(this, getSupportFragmentManager(), serverName, emailId,
                        userName, domainName, authType, certAlias, useAzureSSO, azureClientId, resourceEndpoint);
            } else {
                // Every other case, including certificate auth with both parts present, goes
                // straight to configuring with all the collected values.
                ConfigureAccountDialog.showConfiguringDialog(this, getSupportFragmentManager(), serverName,
                        use_ssl, emailId, userName, domainName, passwordText, authType,
                        certAlias, certPassword, certData, certPassPhrase, useAzureSSO, azureClientId, resourceEndpoint);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only showPassword is saved here; onCreate reads it back before setting the password
        // field's visibility.
        outState.putBoolean("showPassword", showPassword);
        super.onSaveInstanceState(outState);
    }

    public void showCredentialsError() {
        String error = getString(R.string.configure_account_error_credentials_incorrect);
        showFieldError(passwordWrapper, password, error);
        // Scrolls after flagging the field, using the delayed scroll below.
        scrollToBottom();
    }

    public void showCertificatePasswordPrompt() {
        // Shows the field again, since onCreate may have hidden it for certificate auth, and
        // records that in showPassword so recreation keeps it.
        passwordWrapper.setVisibility(View.VISIBLE);
        showPassword = true;
        String error = getString(R.string.configure_account_certificate_password_needed);
        showFieldError(passwordWrapper, password, error);
        scrollToBottom();
    }

    /**
     * After 250 ms, diff is the distance from the visible bottom to the last child's bottom plus
     * the bottom padding. Example: child bottom 1200, padding 16, scrollY 300 and height 800 give
     * 116 pixels of smooth scrolling, and a negative diff scrolls up.
     */
    public final void scrollToBottom() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() +
                        scrollView.getPaddingBottom()) - (scrollView.getScrollY() + scrollView.getHeight());
                scrollView.smoothScrollBy(0, diff);
            }
        }, 250);
    }

    /**
     * Sets and enables the error on the wrapper, then moves focus to its field.
     */
    public final void showFieldError(TextInputLayout field, EditText text, String error) {
        field.setError(error);
        field.setErrorEnabled(true);
        text.requestFocus();
    }
}
