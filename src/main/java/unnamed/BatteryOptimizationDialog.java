/*
 * Shows a non-cancelable alert with battery optimization instructions that names the app, and its
 * OK button opens the battery optimization settings. show logs an IllegalStateException raised by
 * the fragment manager instead of letting it propagate.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class BatteryOptimizationDialog extends androidx.fragment.app.DialogFragment {
	public static final String tag = "Wa";

	public static void show(androidx.fragment.app.FragmentManager manager) {
		BatteryOptimizationDialog dialog = new BatteryOptimizationDialog();
		try {
			dialog.show(manager, tag);
		} catch (IllegalStateException ex) {
			FileLogger.logError(tag, ex);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Activity activity = getActivity();
		if (activity == null) {
			// With no attached activity there is no context to build the dialog from.
			return null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		// The fragment's own cancelable flag is also set, since DialogFragment applies that flag
		// to the dialog it shows.
		setCancelable(false);
		// The app's label fills the placeholder in the instructions format string.
		String message = String.format(activity.getString(R.string.battery_optimization_instructions), 
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()));

		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				CollectionUtils.openBatteryOptimizationSettings(activity);
			}
		});
		return builder.create();
	}
}
