/*
 * Shows an alert built from a TransferPacket passed in the "permissionData" extra. The packet's
 * content becomes a bold black custom title, and its extra text becomes the message. A Close
 * button always finishes the activity. When "showSettingBtn" is true, a second button opens this
 * app's details page in system Settings and then finishes. Cancelling with back also finishes, and
 * onDestroy dismisses the dialog if it is still showing.
 */
package com.zalrenex.maas360.android.permission.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.zalrenex.maas360.android.pim.R;

import unnamed.FileLogger;
import unnamed.BaseActivity2;
import unnamed.TransferPacket;

public class PermissionBlockingActivity extends BaseActivity2 {

	public static final String TAG = PermissionBlockingActivity.class.getSimpleName();

	public TransferPacket permissionModel;
	/**
	 * Read only when decoding succeeds. Its default of false leaves out the settings button.
	 */
	public boolean showSettingButton;

	/**
	 * Kept as a field so that onDestroy can dismiss it if it is still showing.
	 */
	public AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] byteArrayExtra = getIntent().getByteArrayExtra("permissionData");
		if (byteArrayExtra != null) {
			try {
				permissionModel = TransferPacket.deserialize(byteArrayExtra);
				showSettingButton = getIntent().getBooleanExtra("showSettingBtn", false);
			} catch (Exception e) {
				FileLogger.logError(TAG, e, "Unable to read the parsed permission model");
			}
		}
		// A missing or failed decode finishes the activity without showing a dialog.
		if (permissionModel != null) {
			showBlockingDialog();
		} else {
			FileLogger.logInfo(TAG, "Permission model is null");
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public final void showBlockingDialog() {
		TextView titleTextView = new TextView(this);
		titleTextView.setText(permissionModel.getContent());

		float density = getResources().getDisplayMetrics().density;
		int spacingHorizontal = (int) getResources().getDimension(R.dimen.notification_dialog_spacing);
		int spacingBottom = (int) getResources().getDimension(R.dimen.notification_dialog_bottom_spacing);
		// The heading dimension is in pixels, and dividing by density turns it into the value
		// passed to setTextSize, which uses sp. For example, 40 px at density 2.0 gives 20, drawn
		// as 20 sp.
		int headerTextSize = (int) (getResources().getDimension(R.dimen.notification_dialog_heading_title) / density);

		titleTextView.setPadding(spacingHorizontal, spacingHorizontal, spacingHorizontal, spacingBottom);
		titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(headerTextSize);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		FileLogger.logInfo(TAG, "permission block dialog");
		if (showSettingButton) {
			builder.setPositiveButton(getString(R.string.go_to_setting), (dialog, which) -> openAppSettings(dialog, which));
		}
		builder.setNegativeButton(getString(R.string.close), (dialog, which) -> dismissAndFinish(dialog, which));
		builder.setCustomTitle(titleTextView);
		builder.setMessage(permissionModel.getExtra());
		dialog = builder.create();
		// Touches outside the dialog are ignored, but back still cancels it, and the cancel
		// listener then finishes the activity.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener((blockingDialog -> onDialogCancelled(blockingDialog)));
		dialog.show();
	}

	public final void openAppSettings(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI holding this app's package name points the settings action at this app's
		// own details page.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
		dialog.dismiss();
		finish();
	}

	public final void dismissAndFinish(DialogInterface dialog, int which) {
		// The dialog is built only when permissionModel is non-null, so this check passes whenever
		// the button can be pressed.
		if (permissionModel != null) {
			dialog.dismiss();
			finish();
		}
	}

	public final void onDialogCancelled(DialogInterface blockingDialog) {
		finish();
	}
}
