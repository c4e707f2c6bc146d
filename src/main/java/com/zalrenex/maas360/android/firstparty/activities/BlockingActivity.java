/*
 * Shows a blocking screen for an activation status passed as the integer extra "SDK_AUTH_STATUS",
 * which is compared with enum ordinals. onCreate reads the status and wires the action button,
 * then showBlockingStatus picks the message and sets up the button for the upgrade and sign-in
 * cases. A click opens the store listing of the account package or starts the sign-in launcher in
 * that package, and then closes the activity.
 */
package com.zalrenex.maas360.android.firstparty.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenex.maas360.android.ipc.model.packageValidation.PackageValidationData;
import com.zalrenex.maas360.android.pim.R;

import unnamed.AccountAuthStore;
import unnamed.ActivationStatus;
import unnamed.AuthException2;
import unnamed.FileLogger;

public class BlockingActivity extends Activity {
	public static final String TAG = "BlockingActivity";
	public Button actionButton;

	/**
	 * -1 is the value used when the extra is missing; it is compared against the enum ordinals
	 * like any other status.
	 */
	public int authStatus = -1 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocking_ui_layout);
		authStatus = getIntent().getIntExtra("SDK_AUTH_STATUS", -1);
		FileLogger.logInfo(TAG, "Blocking Activity Shown ", getPackageName());
		FileLogger.logInfo(TAG, "Auth Status "+authStatus);

		actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upgrade statuses open the store listing, and the shared-user sign-in status
				// opens the sign-in launcher; any other status only closes the screen.
				if (ActivationStatus.INVALID_SDK_VERSION.ordinal() == authStatus
						|| ActivationStatus.UNSUPPORTED_MAAS_VERSION.ordinal() == authStatus
						|| PackageValidationData.PackageAuthStatus.UPGRADE_MAAS_APP
						.ordinal() == authStatus) {
					redirectToPlayStore();
				} else if (ActivationStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() == authStatus) {
					launchSignIn();
				}
				// The activity finishes after every click, whatever branch ran.
				finish();
			}
		});

		showBlockingStatus();
	}

	public final void showBlockingStatus() {
		// This default message stays for any status that matches no branch below.
		String blockingMessage = getString(R.string.maas_activation_blocked);
		if (ActivationStatus.MAAS_NOT_INSTALLED.ordinal() == authStatus) {
			blockingMessage = getString(R.string.maas_not_installed);
		} else if (ActivationStatus.MAAS_NOT_ENROLLED.ordinal() == authStatus) {
			blockingMessage = getString(R.string.maas_not_enrolled);
		} else if (ActivationStatus.INVALID_SDK_VERSION.ordinal() == authStatus
				|| ActivationStatus.UNSUPPORTED_MAAS_VERSION.ordinal() == authStatus
				|| PackageValidationData.PackageAuthStatus.UPGRADE_MAAS_APP.ordinal() == authStatus) {
			blockingMessage = getString(R.string.incorrect_agent_version);
			// Only the upgrade and sign-in branches change the button's text and visibility.
			actionButton.setText(R.string.upgrade);
			actionButton.setVisibility(View.VISIBLE);
		} else if (ActivationStatus.SHARED_USER_NOT_SIGNED_IN.ordinal() == authStatus) {
			blockingMessage = getString(R.string.shared_user_not_signed_in_message);
			actionButton.setText(R.string.shared_user_not_signed_in_message);
			actionButton.setVisibility(View.VISIBLE);
		} else if (ActivationStatus.MAAS_NOT_OPERATIONAL.ordinal() == authStatus) {
			blockingMessage = getString(R.string.maas_not_operational);
		} else if (ActivationStatus.MAAS_NOT_INITIALIZED.ordinal() == authStatus ||
				ActivationStatus.SDK_NOT_ACTIVATED.ordinal() == authStatus ||
				ActivationStatus.UNKNOWN_ERROR.ordinal() == authStatus ||
				ActivationStatus.APP_SIGNATURE_VALIDATION_PENDING.ordinal() == authStatus ||
				ActivationStatus.UNABLE_TO_CONNECT_MAAS.ordinal() == authStatus) {

			blockingMessage = getString(R.string.activation_failed);
		} else if (ActivationStatus.AUTHENTICATION_FAILED.ordinal() == authStatus) {
			blockingMessage = getString(R.string.authentication_failed);
		} else if (ActivationStatus.SDK_ACTIVATION_BLOCKED.ordinal() == authStatus
				|| ActivationStatus.MAAS_CONTAINER_BLOCKED.ordinal() == authStatus) {

			blockingMessage = getString(R.string.maas_activation_blocked);
		}
		TextView view = (TextView) findViewById(R.id.blockingStatus);
		view.setText(blockingMessage);
	}

	public final void redirectToPlayStore() {
		FileLogger.logInfo(TAG, "Redirecting to play store from Blocking Activity");
		String accountPackage = "";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A lookup failure is swallowed, so the store intent is still sent.
		try {
			accountPackage = AccountAuthStore.getInstance(true)
					.getPackageName();
		} catch (AuthException2 e) {
			// No op.
		}
		intent.setData(Uri
				.parse("market://details?id=" + accountPackage));
		// Opens the store in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FileLogger.logError(TAG, "Play Store not found.");
			Toast.makeText(this, R.string.play_store_not_available,
					Toast.LENGTH_LONG).show();
		}
	}

	public final void launchSignIn() {
		FileLogger.logInfo(TAG, "Redirecting to sign-in from Blocking Activity");
		Intent intent = new Intent("com.zalrenex.maas360.android.control.START_DELEGATOR_LAUNCHER");
		String accountPackage = null;
		try {
			accountPackage = AccountAuthStore.getInstance(true)
					.getPackageName();
		} catch (AuthException2 e) {
			// No op.
		}
		// If the lookup failed, the package stays null, and the intent is not limited to any
		// package.
		intent.setPackage(accountPackage);
		// Passes container_key=container_signin to the receiving launcher.
		intent.putExtra("container_key",
				"container_signin");
		try {
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException ex) {
			FileLogger.logError(TAG, ex, "Failure launching delegator activity");
		}
	}
}
