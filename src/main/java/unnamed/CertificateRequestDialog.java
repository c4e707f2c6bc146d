/*
 * Starts a certificate request for an account in the background. When the request is accepted, it
 * saves the account's settings as a pending configuration in the certificate-pending state, clears
 * the account notifications and shows a progress dialog. The background call runs first and
 * everything after it depends on its result: a value of 1 leads to the save, and any other value
 * only logs and shows a toast. The saved record is what later steps read to finish setting up the
 * account.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.email.NotificationController;
import com.zalrenex.maas360.emailcommon.pendingconfiguration.PendingConfigurationInfo;

/**
 * Asks the agent for the certificate of an account that signs in with one. The request is kept
 * as the pending configuration (certificate pending); the agent hands the certificate over
 * through the configuration service, which marks it received and notifies the user, who then
 * finishes the configuration.
 */
public class CertificateRequestDialog {
    public static final String TAG = "CertificateRequestDialog";

    public static void show(final FragmentActivity activity, final FragmentManager fragmentManager,
            final String serverAddress, final String emailAddress, final String userName, final String domain,
            final String authType, final String certAlias, final boolean useAzureSSO, final String azureClientId,
            final String azureResourceEndpoint) {
        // The application context is captured for the background call, the toast and the saved
        // record, so none of them depend on the activity instance.
        final Context context = activity.getApplicationContext();
        new BackgroundExecutor<Void, Void, Integer>(null) {
            @Override
            public Integer doInBackground(Void... params) {
                return SecureEmailProvider.enqueueCert(context, emailAddress, certAlias, null, true);
            }

            @Override
            public void onSuccess(Integer result) {
                // Any result but 1 stops here, so nothing is saved and no dialog appears; for
                // example, a result of 0 only logs and shows the toast.
                if (result != 1) {
                    FileLogger.logWarning(TAG, "Certificate request for " + emailAddress + " failed: " + result);
                    Toast.makeText(context, R.string.configure_account_certificate_needed, Toast.LENGTH_LONG).show();
                    return;
                }
                PendingConfigurationInfo pending = new PendingConfigurationInfo();
                pending.mServerAddress = serverAddress;
                pending.mEmailAddress = emailAddress;
                // The record is always saved with SSL on, whatever the server address.
                pending.mSsl = true;
                pending.mUserName = userName;
                pending.mDomain = domain;
                pending.mAuthType = authType;
                pending.mCertAlias = certAlias;
                pending.mUseAzureSSO = useAzureSSO;
                pending.mAzureClientId = azureClientId;
                pending.mAzureResourceEndpoint = azureResourceEndpoint;
                pending.mState = PendingConfigurationInfo.STATE_CERT_PENDING;
                PendingConfigurationInfo.setPendingConfigurationInfo(context, pending);
                NotificationController.getInstance(context).cancelAllAccounts();
                // The dialog needs a live activity; if the activity is finishing, the record is
                // still saved and notifications are still cleared, but nothing is shown.
                if (!activity.isFinishing()) {
                    ConfigureAccountDialog.showConfigurationInProgressDialog(activity, fragmentManager, emailAddress,
                            String.format(activity.getString(R.string.configure_account_certificate_request_in_progress),
                                    emailAddress));
                }
            }
        }.executeParallel();
    }
}
