/*
 * Shows a single-choice dialog of mail sort orders with the stored order preselected. Picking an
 * entry saves its index, asks the host to restart its loader and closes the dialog. The host must
 * be both a BaseActivity2 and an EmailActivity.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.email.activity.EmailActivity;

public class SortOrderDialogFragment extends DialogFragment {
	
	public static void showIn(FragmentManager fragmentManager) {
		SortOrderDialogFragment dialog = new SortOrderDialogFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(dialog, null);
		// Committing with state loss allowed avoids an exception after the host has saved its
		// state, but the dialog may then not be restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final BaseActivity2 activity = (BaseActivity2) getActivity();
		if (activity == null) {
			// Without an attached activity no dialog is built.
			return null;
		}
		final MailPreferences prefs = MailPreferences.getInstance(activity);
		// The stored order is used as the checked index, so its value must match a position in the
		// options array.
		int sortOrder = prefs.getSortOrder();
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.mailbox_sort_by))
				.setSingleChoiceItems(ArrayResourceIds.sort_order_options, sortOrder,
						new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.setSortOrder(which);
								((EmailActivity) activity).restartLoader();
								dismiss();
							}
				
						})
				.create();
	}

}
