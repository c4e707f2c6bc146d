/*
 * Warns that mail cannot sync and offers a way out. newInstance puts the two flags into the
 * fragment's arguments, and onCreateDialog reads the master sync flag from them when it builds an
 * alert. Pressing OK turns the device's auto sync on when that flag is set, and otherwise opens
 * the data usage settings screen. Cancel only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

/**
 * Tells that mail cannot sync because auto sync (master sync) or background data is turned off,
 * and turns auto sync on when the user agrees.
 */
public class SyncStatusDialog extends DialogFragment {
    public static final String ARG_MASTER_SYNC_DISABLED = "masterSyncDisabled";
    public static final String ARG_BACKGROUND_DATA_DISABLED = "backgroundDataDisabled";

    /**
     * The flags go into the arguments bundle rather than fields because Android rebuilds a
     * fragment through its no-argument constructor, for example after rotation, and the arguments
     * are kept across that.
     */
    public static SyncStatusDialog newInstance(boolean masterSyncDisabled, boolean backgroundDataDisabled) {
        SyncStatusDialog dialog = new SyncStatusDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MASTER_SYNC_DISABLED, masterSyncDisabled);
        args.putBoolean(ARG_BACKGROUND_DATA_DISABLED, backgroundDataDisabled);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is made final so that the click listener below can capture it.
        final boolean masterSyncDisabled = getArguments().getBoolean(ARG_MASTER_SYNC_DISABLED);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.master_sync_turned_off)
                .setMessage(R.string.master_sync_turn_on_warning_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (masterSyncDisabled) {
                            // This changes the device-wide setting for every account and app, not
                            // just this one.
                            ContentResolver.setMasterSyncAutomatically(true);
                        } else {
                            // background data is a device setting the app cannot change itself
                            startActivity(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
                        }
                    }
                });
        return builder.create();
    }
}
