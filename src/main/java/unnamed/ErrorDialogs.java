/*
 * Both dialogs are one DialogFragment. show stores the account id and the kind of dialog in the
 * arguments, and onCreateDialog reads them back. From them it picks the message and whether to
 * offer a button to the wireless settings. For the account status, getStatusMessage maps the
 * account's status from AccountStatusHelper to a string resource.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The dialogs behind the mail screen's error banner: the account's connection status, and the
 * warning about an unstable network, which offers the network settings.
 */
public class ErrorDialogs extends DialogFragment {

    public static final String TAG = "ErrorDialogs";

    public static void showAccountStatus(FragmentManager manager, long accountId) {
        show(manager, accountId, false);
    }

    public static void showNetworkWarning(FragmentManager manager, long accountId) {
        show(manager, accountId, true);
    }

    public static void show(FragmentManager manager, long accountId, boolean networkWarning) {
        ErrorDialogs dialog = new ErrorDialogs();
        Bundle args = new Bundle();
        args.putLong("accountId", accountId);
        args.putBoolean("networkWarning", networkWarning);
        // Kept in the arguments rather than in fields, so the dialog can be rebuilt with the same
        // values when the fragment is recreated.
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    /**
     * The status message: failed credentials, or repeated sync errors, come first; otherwise the
     * connection is unstable.
     */
    public static int getStatusMessage(Context context, long accountId) {
        switch (AccountStatusHelper.getInstance(context).getStatus(accountId)) {
            case AccountStatusHelper.STATUS_AUTH_FAILED:
                return R.string.authentication_failed;
            case AccountStatusHelper.STATUS_ERRORS:
                return R.string.status_network_error;
            // Any status other than the two above, including an unknown one, falls back to the
            // unstable-network text.
            default:
                return R.string.unstable_network_banner_message;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        long accountId = getArguments().getLong("accountId");
        boolean networkWarning = getArguments().getBoolean("networkWarning");
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.connection_problem_error_dialog_title)
                .setMessage(networkWarning ? R.string.unstable_network_banner_message
                        : getStatusMessage(context, accountId))
                .setPositiveButton(R.string.ok, null);
        // Only the network warning offers the settings shortcut; the OK button has no listener and
        // just closes the dialog.
        if (networkWarning) {
            builder.setNeutralButton(R.string.network_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Started from the activity captured in onCreateDialog; the dialog closes
                    // after the click.
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
        }
        return builder.create();
    }
}
