/*
 * showSearchColumnDialog stores the current column and the server-search flag in the arguments
 * bundle and adds the fragment. onCreateDialog reads them back and builds a single-choice list of
 * column names. Picking one reports its index to the hosting activity and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrenex.maas360.email.activity.EmailActivity;

import java.util.Arrays;

/**
 * Dialog to choose the column to search on.
 */
public class SearchColumnDialogFragment extends DialogFragment {

    public static void showSearchColumnDialog(FragmentManager parentManager, int selectedColumnPosition,
                                              boolean isServerSearchSupported) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateDialog. Values in the arguments bundle
        // survive fragment recreation.
        args.putInt("SEARCH_COLUMN", selectedColumnPosition);
        args.putBoolean("SERVER_SEARCH_SUPPORTED", isServerSearchSupported);

        Fragment searchColumnDialogFragment = new SearchColumnDialogFragment();
        searchColumnDialogFragment.setArguments(args);
        FragmentTransaction ft = parentManager.beginTransaction();
        // Added without a container view and with a null tag, it appears only as a dialog and
        // cannot be looked up by tag.
        ft.add(searchColumnDialogFragment, null);
        ft.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BaseActivity2 activity = (BaseActivity2) getActivity();
        // The fragment may be detached from its activity here.
        if (activity == null) {
            return null;
        }

        int selectedColumnPosition = getArguments().getInt("SEARCH_COLUMN");
        boolean isServerSearchSupported = getArguments().getBoolean("SERVER_SEARCH_SUPPORTED");
        String[] column = getActivity().getResources().getStringArray(ArrayResourceIds.search_view_columns);

        // Without server search the last column is not offered
        if (!isServerSearchSupported) {
            // With four column names this offers three. The remaining indexes still match the full
            // array, because only the tail is removed.
            column = Arrays.copyOf(column, column.length - 1);
        }

        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.search_in))
                .setSingleChoiceItems(column, selectedColumnPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EmailActivity) activity).onSearchColumnChanged(which);
                        // A single tap both selects the column and closes the dialog.
                        dismiss();
                    }
                })
                .create();
    }
}
