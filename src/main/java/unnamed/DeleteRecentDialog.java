/*
 * Shows an OK/Cancel confirmation dialog for a contact id. On OK it sends a "deleteRecent"
 * analytics event carrying that id, and it finishes the host activity when asked to. Cancel has no
 * listener, so it only dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class DeleteRecentDialog extends DialogFragment {
    /**
     * The arguments are stored in a Bundle so they survive recreation of the fragment. endActivity
     * decides whether the host activity finishes after confirmation.
     */
    public static void showDialog(FragmentManager fragmentManager, long contactId, boolean endActivity) {
        DeleteRecentDialog deleteRecentDialog = new DeleteRecentDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("contactId", contactId);
        bundle.putBoolean("endActivity", endActivity);
        deleteRecentDialog.setArguments(bundle);
        deleteRecentDialog.show(fragmentManager, "deleteRecent");
    }

    /**
     * This relies on arguments having been set, which showDialog does.
     */
    public final boolean shouldEndActivity() {
        return getArguments().getBoolean("endActivity");
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // getActivity is null when the fragment is not attached, and then no dialog is built.
        Context context = getActivity();
        if (context != null) {
            return new AlertDialog.Builder(context).setIconAttribute(16843605).setMessage(context.getString(R.string.delete_recent_confirmation)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DeleteRecentDialog.this.onDeleteConfirmed();
                }
            }).setNegativeButton(R.string.cancel, null).create();
        }
        return null;
    }

    public void onDeleteConfirmed() {
        // The id is read from the arguments, not from a field, so it survives fragment recreation.
        long contactId = getArguments().getLong("contactId");
        Activity activity = getActivity();
        // Without an attached activity, confirming sends nothing and finishes nothing.
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("contactId", contactId);
            // The event is tagged with RecentsFragment's simple name as its source, not with this
            // class.
            Analytics.send("deleteRecent", RecentsFragment.class.getSimpleName(), bundle);
            if (shouldEndActivity()) {
                activity.finish();
            }
        }
    }
}
