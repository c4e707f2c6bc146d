/*
 * Builds and shows a dialog asking the user to allow exact alarms. The static show() adds it under
 * its tag, and onCreateDialog builds the alert from the hosting activity; OK opens the system
 * exact-alarm settings for this package.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Tells the user to allow exact alarms, which timely sync and reminders need, and opens the
 * system screen where they are allowed.
 */
public class ExactAlarmDialogHelper extends androidx.fragment.app.DialogFragment {
	public static final String tag = "ExactAlarmDialogHelper";

	public static void show(androidx.fragment.app.FragmentManager manager) {
		ExactAlarmDialogHelper dialog = new ExactAlarmDialogHelper();
		// DialogFragment.show commits a transaction, which throws IllegalStateException once the
		// manager has saved its state, so the failure is logged instead of crashing.
		try {
			dialog.show(manager, tag);
		} catch (IllegalStateException ex) {
			FileLogger.logError(tag, ex);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		final Activity activity = getActivity();
		// A fragment without an activity has no context for the builder, so no dialog is made.
		if (activity == null) {
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The app's own label fills the placeholder in the instructions text.
		String message = String.format(activity.getString(R.string.exact_alarm_instructions),
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// The package URI points the settings screen at this app's own entry.
				activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
						Uri.fromParts("package", activity.getPackageName(), null)));
			}
		});
		// Cancel has no listener, so it only dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
