/*
 * Shows a stored certificate's details in an alert dialog. show() puts the fingerprint and title
 * into the fragment's arguments, and onCreateDialog looks the certificate up by that fingerprint
 * each time the dialog is built. The arguments therefore carry everything the dialog needs when it
 * is recreated.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a stored certificate, found by its fingerprint: to whom and by whom it was issued, its
 * e-mail addresses, the end of its validity and the fingerprint itself.
 */
public class CertificateDetailsDialog extends DialogFragment {
    public static final String TAG = "CertificateDetailsDialog";

    public static void show(BaseActivity2 activity, String fingerprint, String title) {
        Bundle args = new Bundle();
        args.putString("fingerprint", fingerprint);
        args.putString("title", title);
        CertificateDetailsDialog dialog = new CertificateDetailsDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fingerprint with no stored entry gives null, and the dialog then reports that the
        // certificate was not found instead of failing.
        StoredCertificate certificate = ContextSingleton.getInstance(getActivity())
                .getEntryByFingerprint(getArguments().getString("fingerprint"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));
        if (certificate == null) {
            builder.setMessage(R.string.smime_cert_not_found);
        } else {
            // The format arguments go in this order: display name, e-mail addresses, issuer common
            // name, end of validity and fingerprint; the smime_cert_details string must use them
            // in that order.
            builder.setMessage(getString(R.string.smime_cert_details, certificate.getDisplayName(false),
                    certificate.getEmailAddressesText(), certificate.issuerCommonName,
                    certificate.getFormattedInvalidAfter(), certificate.getFingerprint()));
        }
        // The OK button has no listener and only closes the dialog.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
