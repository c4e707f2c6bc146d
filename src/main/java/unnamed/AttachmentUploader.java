/*
 * Reads a chosen file fully into memory and imports it into the S/MIME certificate store. show
 * either starts a background X.509 import at once or, for a certificate request, hands an
 * in-memory copy of the bytes to a retained dialog that asks for a password. The dialog's OK
 * button then runs importOwnCertificate off the main thread, and both paths end in showResult's
 * toast. The Request object carries the file name, address, stream and target account from show
 * into the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Imports a certificate file into the certificate store. An own certificate (a PKCS#12 file with
 * its private key) is opened with the password the user gives and, for an account, becomes its
 * signing and encryption certificate; any other file is read as an X.509 public certificate.
 */
public class AttachmentUploader extends DialogFragment {
    public static final String TAG = "AttachmentUploader";

    /** The file being imported: kept over recreation, as a stream can't be saved in the state. */
    public Request request;

    public static class Request {
        public final String fileName;
        public final String emailAddress;
        public final InputStream inputStream;
        public final boolean certificate;
        public final long accountId;

        public Request(Builder builder) {
            this.fileName = builder.fileName;
            this.emailAddress = builder.emailAddress;
            this.inputStream = builder.inputStream;
            this.certificate = builder.certificate;
            this.accountId = builder.accountId;
        }

        public static class Builder {
            public final String fileName;
            public final String emailAddress;
            public InputStream inputStream;
            public boolean certificate;
            /**
             * -1 means no account: importOwnCertificate then imports the file without touching any
             * account settings.
             */
            public long accountId = -1;

            public Builder(String fileName, String emailAddress) {
                this.fileName = fileName;
                this.emailAddress = emailAddress;
            }

            public Builder setInputStream(InputStream inputStream) {
                this.inputStream = inputStream;
                return this;
            }

            public Builder asCertificate() {
                this.certificate = true;
                return this;
            }

            public Builder setAccountId(long accountId) {
                this.accountId = accountId;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static void show(BaseActivity2 activity, Request request) {
        final Context context = activity.getApplicationContext();
        final byte[] data;
        try {
            // The whole file is buffered so the caller's stream can be closed here and the data
            // read again from memory; a read failure closes the stream, logs and shows the failure
            // toast without opening any dialog.
            data = IOUtils.toByteArray(request.inputStream);
            request.inputStream.close();
        } catch (IOException e) {
            IOUtils.closeQuietly(request.inputStream);
            FileLogger.logError(TAG, e, "Reading ", request.fileName, " failed");
            CollectionUtils.showToast(context, R.string.smime_import_failed);
            return;
        }
        if (!request.certificate) {
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; a null status in the import result counts as
                    // success.
                    SmimeCertificateStore.ImportResult result = ContextSingleton.getInstance(context)
                            .importX509(new ByteArrayInputStream(data), false);
                    showResult(context, result.status == null);
                }
            });
            return;
        }
        AttachmentUploader dialog = new AttachmentUploader();
        // The copy wraps the buffered bytes in a fresh stream and keeps the account id and
        // certificate flag, so the dialog never reads the caller's closed stream.
        dialog.request = new Request(new Request.Builder(request.fileName, request.emailAddress)
                .setInputStream(new ByteArrayInputStream(data)).setAccountId(request.accountId).asCertificate());
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, and with it the request field, which is
        // not saved in the state Bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context outlives the activity, so the background import and its toast
        // can still use it after the dialog is gone.
        final Context context = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.configure_account_certificate_password_needed);
        builder.setMessage(request.fileName);
        final EditText passwordView = new EditText(getActivity());
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordView);
        builder.setNegativeButton(R.string.cancel, null);
        // Captured now so the click handler keeps the request the dialog was shown with.
        final Request importRequest = request;
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The password is read on the main thread before the import moves to a background
                // thread.
                final String password = passwordView.getText().toString();
                BackgroundExecutor.runAsyncParallel(new Runnable() {
                    @Override
                    public void run() {
                        showResult(context, importOwnCertificate(context, importRequest, password));
                    }
                });
            }
        });
        return builder.create();
    }

    /**
     * Imports the PKCS#12 file; its certificate with the private key becomes the account's
     * signing and encryption certificate.
     */
    public static boolean importOwnCertificate(Context context, Request request, String password) {
        SmimeCertificateStore.ImportResult result = ContextSingleton.getInstance(context)
                .importPkcs12(request.inputStream, password, false, request.emailAddress);
        if (result.status != null) {
            FileLogger.logWarning(TAG, "Importing ", request.fileName, " failed: ", String.valueOf(result.status));
            return false;
        }
        // A negative id skips the lookup; with no account the import alone counts as success.
        EmailAccount account = request.accountId < 0 ? null : EmailAccount.getAccountById(context, request.accountId);
        if (account == null) {
            return true;
        }
        // Only the first entry with a private key fingerprint is used: its fingerprint becomes
        // both the signing and the encryption key in the account's JSON S/MIME settings. If no
        // entry has one, the account is left as it was and true is still returned.
        for (StoredCertificate entry : result.entries) {
            if (entry.hasPrivateKeyFingerprint()) {
                SMIMESettingsInfo settings = SMIMESettingsInfo.fromJson(account.smimeSettings);
                settings.mSignCertificateKey = entry.getFingerprint();
                settings.mEncryptCertificateKey = entry.getFingerprint();
                ContentValues values = new ContentValues();
                values.put("smimeSettings", settings.toJson());
                account.update(context, values);
                break;
            }
        }
        return true;
    }

    public static void showResult(Context context, boolean imported) {
        CollectionUtils.showToast(context, imported ? R.string.smime_import_success : R.string.smime_import_failed);
    }
}
