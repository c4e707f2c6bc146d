package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list's filter choice: all contacts, favourites, the contact groups, or one contact
 * folder of the contacts provider. The choice comes back to the fragment as an activity result
 * (the filter in the extras), which handleFilterResult hands to the AccountSource.
 */
public class AccountFilterHelper {

    /**
     * Offers the filters, the current one checked; a choice comes back to the fragment's
     * onActivityResult under the request code.
     */
    public static void startFilterActivity(final Fragment fragment, final int requestCode, AccountState current) {
        final List<AccountState> filters = new ArrayList<AccountState>();
        final List<String> labels = new ArrayList<String>();
        filters.add(AccountState.fromCode(-2));
        labels.add(fragment.getString(R.string.separatorJoinAggregateAll));
        filters.add(AccountState.fromCode(-4));
        labels.add(fragment.getString(R.string.notif_channel_favorites));
        filters.add(AccountState.fromCode(-9));
        labels.add(fragment.getString(R.string.email_picker_groups));
        Cursor folders = fragment.requireContext().getContentResolver().query(
                ContactsContract2.AccountsContract.CONTENT_URI,
                new String[] {"_id", "account_type", "account_name", "folder_name"}, "is_visible=1 AND is_deleted=0",
                null, "account_name, folder_name");
        if (folders != null) {
            try {
                while (folders.moveToNext()) {
                    filters.add(new AccountState(-7, folders.getString(1), folders.getString(2), null, null,
                            folders.getLong(0)));
                    labels.add(folders.getString(3));
                }
            } finally {
                folders.close();
            }
        }
        new AlertDialog.Builder(fragment.requireContext())
                .setSingleChoiceItems(labels.toArray(new String[labels.size()]), filters.indexOf(current),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AccountState chosen = filters.get(which);
                                Intent result = new Intent().putExtra("filter.type", chosen.type)
                                        .putExtra("filter.accountType", chosen.accountType)
                                        .putExtra("filter.accountName", chosen.name)
                                        .putExtra("filter.id", chosen.id);
                                fragment.onActivityResult(requestCode, Activity.RESULT_OK, result);
                            }
                        })
                .show();
    }

    /**
     * A chosen filter becomes the source's filter and is kept for the next start.
     */
    public static void handleFilterResult(AccountSource source, int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) {
            return;
        }
        source.setState(new AccountState(result.getIntExtra("filter.type", -2), result.getStringExtra("filter.accountType"),
                result.getStringExtra("filter.accountName"), null, null, result.getLongExtra("filter.id", -1L)), true);
    }

    /**
     * Names the filter in the header: the account of an account or name filter, the folder of a
     * folder filter, the choice's label of all contacts, favourites or the groups. False (nothing
     * to name) for the others, unless showAll asks for the header.
     */
    public static boolean updateFilterHeader(View header, AccountState filter, boolean showAll) {
        String title = null;
        if ((filter.type == 0 || filter.type == -10) && filter.name != null) {
            title = filter.name;
        } else if (filter.type == -2) {
            title = header.getContext().getString(R.string.separatorJoinAggregateAll);
        } else if (filter.type == -4) {
            title = header.getContext().getString(R.string.notif_channel_favorites);
        } else if (filter.type == -9) {
            title = header.getContext().getString(R.string.email_picker_groups);
        } else if (filter.type == -7) {
            Cursor folder = header.getContext().getContentResolver().query(ContactsContract2.AccountsContract.CONTENT_URI,
                    new String[] {"folder_name"}, "_id=?", new String[] {Long.toString(filter.id)}, null);
            if (folder != null) {
                try {
                    title = folder.moveToFirst() ? folder.getString(0) : null;
                } finally {
                    folder.close();
                }
            }
        }
        if (title == null) {
            return showAll;
        }
        TextView label = findText(header);
        if (label != null) {
            label.setText(title);
        }
        return true;
    }

    public static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
