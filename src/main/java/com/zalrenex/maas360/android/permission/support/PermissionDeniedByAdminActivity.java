/*
 * Tells the user that an administrator denied a permission, in an alert with a fixed title and
 * message and a single OK button. The dialog appears only if the "permissionData" extra decodes to
 * a TransferPacket; otherwise the activity finishes at once. OK, or cancelling with back, finishes
 * the activity, and touches outside the dialog are ignored.
 */
package com.zalrenex.maas360.android.permission.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;

import unnamed.FileLogger;
import unnamed.BaseActivity2;
import unnamed.TransferPacket;

public class PermissionDeniedByAdminActivity extends BaseActivity2 {

    public static final String TAG = PermissionDeniedByAdminActivity.class.getSimpleName();

    /**
     * Only checked for null; none of its content appears in the dialog.
     */
    public TransferPacket permissionModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] byteArrayExtra = getIntent().getByteArrayExtra("permissionData");
        if (byteArrayExtra != null) {
            try {
                permissionModel = TransferPacket.deserialize(byteArrayExtra);
            } catch (Exception e) {
                FileLogger.logError(TAG, e, "Unable to read the parsed permission model");
            }
        }
        if (permissionModel != null) {
            showDeniedDialog();
        } else {
            FileLogger.logInfo(TAG, "Permission model is null");
            finish();
        }
    }

    private void showDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FileLogger.logInfo(TAG, "permission denied dialog");
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onOkClicked(dialog, which));
        builder.setTitle(getString(R.string.permission_denied_by_admin_header));
        builder.setMessage(getString(R.string.permission_denied_by_admin_msg));
        // The dialog is held only in a local variable, so OK and cancel are the only paths that
        // end it.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener((deniedDialog -> onDialogCancelled(deniedDialog)));
        dialog.show();
    }

	private void onOkClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		finish();
	}

    public final void onDialogCancelled(DialogInterface deniedDialog) {
        finish();
    }
}
