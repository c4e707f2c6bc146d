/*
 * Shows one dialog fragment under a shared tag: an uncancelable, indeterminate progress dialog
 * when no message is given, otherwise an alert whose dismissal finishes the hosting activity.
 * showAlertDialog first dismisses whatever fragment holds the tag, so an alert replaces a running
 * progress dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The dialogs of a screen that works in the background for its caller: a progress dialog while it
 * works, and a message that ends the screen when it is dismissed.
 */
public class DialogHelper extends DialogFragment {
    public static final String TAG = "DialogHelper";

    public static void showProgressDialog(FragmentManager fragmentManager) {
        showDialog(fragmentManager, null);
    }

    public static void showAlertDialog(FragmentManager fragmentManager, String message) {
        DialogFragment progress = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (progress != null) {
            progress.dismissAllowingStateLoss();
        }
        showDialog(fragmentManager, message);
    }

    public static void showDialog(FragmentManager fragmentManager, String message) {
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        DialogHelper dialog = new DialogHelper();
        dialog.setArguments(arguments);
        // Only message dialogs can be cancelled; the progress dialog stays until it is replaced.
        dialog.setCancelable(message != null);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        String message = getArguments().getString("message");
        // A null message, as stored by showProgressDialog, selects the progress dialog.
        if (message == null) {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setIndeterminate(true);
            return progress;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The OK button has no listener, so pressing it just dismisses the dialog and lands here;
        // the activity check covers a fragment already detached.
        if (getArguments().getString("message") != null && getActivity() != null) {
            getActivity().finish();
        }
    }
}
