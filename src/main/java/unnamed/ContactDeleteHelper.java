package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * Deletes a contact after the user confirms it. The contacts provider keeps a contact deleted on
 * the device for the sync to remove on the server.
 */
public class ContactDeleteHelper {

    public static void deleteByUri(final Activity activity, final Uri contactUri, final boolean finishWhenDone) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_delete)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getContentResolver().delete(contactUri, null, null);
                        if (finishWhenDone) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static void deleteById(Activity activity, boolean finishWhenDone, long contactId) {
        deleteByUri(activity, ContentUris.withAppendedId(ContactsContract2.CONTENT_URI, contactId), finishWhenDone);
    }
}
