/*
 * Shows a dialog asking the user to accept or reject a server certificate and hostname taken from
 * the launch intent extras. Accept stores both with the value 1 and starts a manual sync of the
 * mailbox from the "Mailbox" extra, while Reject stores both with 3. Any dismissal, whether by a
 * button or by cancelling, finishes the activity, so the activity lives only as long as its
 * dialog.
 */
package com.zalrenex.maas360.exchange;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import com.zalrenex.maas360.android.pim.R;

import unnamed.Account2;
import unnamed.BaseActivity2;
import unnamed.FileLogger;

@SuppressLint("InlinedApi")
public class InvalidCertConfirmationActivity extends BaseActivity2 {

    public static String getLogTag() {
        return logTag;
    }

    public static final String logTag = "InvalidCertConfirmationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = getIntent();

        if (launchIntent == null) {
            FileLogger.logError(logTag, "Did not get any launch intent");
            finish();
        }

        final X509Certificate certificate = (X509Certificate) launchIntent
                .getSerializableExtra("Certificate");
        final String hostname = launchIntent.getStringExtra("Hostname");
        String mailboxTmp = launchIntent.getStringExtra("Mailbox");
        // A missing mailbox extra defaults to the string "1", which parses to mailbox id 1.
        if (mailboxTmp == null) {
            mailboxTmp = "1";
        }
        final long mailboxId = Long.parseLong(mailboxTmp);
        if ((certificate == null) && (hostname == null)) {
            FileLogger.logError(logTag, "Did not get any certificate/hostname in payload");
            finish();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Uses the CN error text when a certificate was passed, otherwise the hostname error text.
        String peerHost = certificate != null ? getString(R.string.cert_verification_error_cn) : getString(R.string.cert_verification_error_hostname);
        String message = getString(R.string.cert_verification_error_body) + "\n\n" + peerHost;

        // Cancelable, so back dismisses the dialog and finishes the activity without storing
        // anything.
        builder.setCancelable(true)
                .setMessage(message)
                .setTitle(getString(R.string.cert_verification_error_title))
                .setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(getResources().getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileLogger.logDebug(getLogTag() + "DialogContextActivity", "Accept cert Button clicked");
                        try {
                            // If the certificate cannot be encoded, the error is logged and the
                            // hostname is still stored and the sync still started.
                            Account2.CertStore.save(InvalidCertConfirmationActivity.this, certificate, 1);
                        } catch (CertificateEncodingException e) {
                            FileLogger.logError(getLogTag(), "failed to save accepted server cert");
                        }
                        Account2.HostnameStore.store(InvalidCertConfirmationActivity.this, hostname, 1);
                        ExchangeService.startManualSync(mailboxId, 7, null);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.reject),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileLogger.logDebug(getLogTag() + "DialogContextActivity", "Reject cert Button clicked");
                        try {
                            Account2.CertStore.save(InvalidCertConfirmationActivity.this, certificate, 3);
                        } catch (CertificateEncodingException e) {
                            FileLogger.logError(getLogTag(), "failed to save rejected server cert");
                        }
                        Account2.HostnameStore.store(InvalidCertConfirmationActivity.this, hostname, 3);
                        dialog.dismiss();
                    }
                });

        // Called after either button's dismiss and after a cancel.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // If the dialog cannot be shown, the activity finishes instead of staying open empty.
        try {
            builder.show();
        } catch (Exception ex) {
            FileLogger.logError(logTag, ex, "Exception in displaying invalid cert dialog");
            finish();
        }
    }
}
