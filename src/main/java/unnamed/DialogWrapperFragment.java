/*
 * Hosts a caller-supplied Dialog inside a DialogFragment so the fragment manager controls its
 * showing. newInstance clears the dialog's own cancel and dismiss listeners and stores it, and
 * onCreateDialog hands that same dialog back. Without a stored dialog, the fragment stops showing
 * as a dialog and returns an empty AlertDialog that is built once and cached in alertDialog.
 * Cancel events reach the optional listener through onCancel.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogWrapperFragment extends DialogFragment {
    public Dialog alertDialog;
    public Dialog dialog;
    public DialogInterface.OnCancelListener cancelListener;

    public static DialogWrapperFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener onCancelListener) {
        DialogWrapperFragment dialogWrapperFragment = new DialogWrapperFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // The old listeners are cleared so that cancel handling goes through the fragment's
        // onCancel rather than through handlers left on the dialog.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        dialogWrapperFragment.dialog = checkedDialog;
        // A null listener leaves cancelListener null, so onCancel then does nothing.
        if (onCancelListener != null) {
            dialogWrapperFragment.cancelListener = onCancelListener;
        }
        return dialogWrapperFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog field lives only in memory, so a fragment made with the no-argument
        // constructor takes this branch.
        if (this.dialog == null) {
            setShowsDialog(false);
            if (this.alertDialog == null) {
                this.alertDialog = new AlertDialog.Builder(Preconditions.checkNotNull(getContext())).create();
            }
            return this.alertDialog;
        }
        return this.dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
