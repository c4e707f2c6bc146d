/*
 * Decodes a serialized permission request, passed in the "permissionData" extra, into a
 * TransferPacket and routes it by type. Three types open a settings screen through PermissionStore
 * and return. Any other type looks up a listener that PermissionStore keeps under the packet's
 * version. If the packet lists items, it requests those permissions; if it lists none, the
 * activity finishes. The system's permission result goes back to PermissionStore with the same
 * packet, and onDestroy removes the listener under that version.
 */
package com.zalrenex.maas360.android.permission.support;

import android.os.Bundle;

import com.zalrenex.maas360.android.pim.R;

import unnamed.FileLogger;
import unnamed.BaseActivity2;
import unnamed.PermissionResultListener;
import unnamed.PermissionScreen;
import unnamed.PermissionStore;
import unnamed.ResourceIds2;
import unnamed.TransferPacket;

public class AppPermissionActivity extends BaseActivity2 {

	public static final String TAG = AppPermissionActivity.class.getSimpleName();

	/**
	 * Stays null when decoding fails. Every later use checks for null, and onDestroy uses its
	 * version as the key to drop the listener.
	 */
	public TransferPacket permissionModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() == null) {
			FileLogger.logWarning(TAG, "Intent extras are missing, finishing activity");
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		byte[] byteArray = extras.getByteArray("permissionData");
		if (byteArray != null) {
			// The "showBackground" flag decides whether a theme and layout are applied. Without
			// it, the permission flow runs with no content view set.
			boolean isFromPush = extras.getBoolean("showBackground", false);
			handlePermissionData(byteArray, isFromPush);
		} else {
			FileLogger.logInfo(TAG, "byte array is null");
		}
	}

	public final void handlePermissionData(byte[] byteArray, boolean isFromPush) {
		try {
			// If decoding throws, permissionModel keeps its earlier value, which is null on a
			// first run, and the branches below only log.
			permissionModel = TransferPacket.deserialize(byteArray);
		} catch (Exception e) {
			FileLogger.logError(TAG, e, "Unable to read the parsed permission model");
		}

		// All three settings workflows return before any theme or layout is applied.
		// PermissionStore receives the activity and the packet.
		if (permissionModel != null && PermissionScreen.SHOW_USAGE_PERMISSION_SCREEN.equals(permissionModel.getType())) {
			FileLogger.logInfo(TAG, "Usage permission workflow");
			PermissionStore.openUsageSettings(this, permissionModel);
			return;
		} else if (permissionModel != null && PermissionScreen.SHOW_EXACT_ALARM_PERMISSION_SCREEN.equals(permissionModel.getType())) {
			FileLogger.logInfo(TAG, "exact alarm permission workflow");
			PermissionStore.openExactAlarmSettings(this, permissionModel);
			return;
		} else if (permissionModel != null && PermissionScreen.SHOW_LOCATION_SETTINGS_SERVICE.equals(permissionModel.getType())) {
			PermissionStore.openLocationSettings(this, permissionModel);
			return;
		}

		if (isFromPush) {
			setTheme(ResourceIds2.Maas360PermissionBaseMaterialUITheme);
			setContentView(R.layout.app_permission_activity_layout);
		}
		FileLogger.logInfo(TAG, "creating app permission activity");
		if (permissionModel != null) {
			// Listeners are looked up by the packet's version, the same key that onDestroy later
			// removes.
			PermissionResultListener callback = PermissionStore.getCallback(permissionModel.getVersion());
			if (callback != null) {
				runCallback(callback);
			} else {
				FileLogger.logInfo(TAG, "Requested callback is not present : " + permissionModel.getVersion());
			}
		} else {
			FileLogger.logInfo(TAG, "permission model is null");
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed before super.onDestroy, while the packet is still at hand.
		if (permissionModel != null) {
			PermissionStore.removeCallback(permissionModel.getVersion());
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {

		if (permissionModel != null) {
			// requestCode is not checked. The result is matched to the request only through the
			// stored packet.
			PermissionStore.handlePermissionResult(this, permissions, grantResults, permissionModel);
		} else {
			FileLogger.logInfo(TAG, "onRequestPermissionsResult Permission model is null");
		}
	}

	public void runCallback(PermissionResultListener callback) {
		// If the item array is null or empty there is nothing to request, so the activity finishes
		// at once.
		if (permissionModel.getItemsArray() != null && permissionModel.getItemsArray().length > 0) {
			PermissionStore.requestPermissions(this, permissionModel, callback);
		} else {
			finish();
		}
	}
}
