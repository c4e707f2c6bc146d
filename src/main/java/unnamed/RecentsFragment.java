/*
 * Carries out contact edits that arrive as messages, chosen by action name: making a group and
 * adding raw contacts to it, setting a contact's custom ringtone, or deleting a recently used
 * address by id. Each action reads its arguments from the message's data bundle and writes through
 * the content resolver. An unknown action is only logged.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * Saves the changes the contacts screens ask for, one after another on its own thread: a new
 * group (createGroup), a contact's ringtone (setRingtone) and the removal of a recent contact
 * (deleteRecent).
 */
public class RecentsFragment extends ActivationService {
    public static final String TAG = "RecentsFragment";

    public RecentsFragment(String name) {
        super(name);
    }

    @Override
    public void handleAction(Message msg, String action) {
        Context context = AppContext.get();
        Bundle extras = msg.getData();
        if ("createGroup".equals(action)) {
            createGroup(context, extras);
        } else if ("setRingtone".equals(action)) {
            Uri contactUri = extras.getParcelable("contactUri");
            ContentValues values = new ContentValues();
            // Only the custom_ringtone column is written, so the contact's other fields are left
            // as they are.
            values.put("custom_ringtone", extras.getString("customRingtone"));
            context.getContentResolver().update(contactUri, values, null, null);
        } else if ("deleteRecent".equals(action)) {
            // Deletes the single Recents row whose _id equals contactId. A missing key reads from
            // the bundle as 0.
            context.getContentResolver().delete(ContactLookup.CONTENT_URI, "_id=?",
                    new String[] {Long.toString(extras.getLong("contactId"))});
        } else {
            FileLogger.logError(TAG, "Unknown request ", action);
        }
    }

    /**
     * Inserts the group into the account's groups, adds the raw contacts given, and hands the new
     * group's URI to the callback intent.
     */
    public void createGroup(Context context, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put("account_type", extras.getString("accountType"));
        values.put("account_name", extras.getString("accountName"));
        values.put("title", extras.getString("groupLabel"));
        Uri groupUri = context.getContentResolver().insert(ContactsContract2.DataRows.CONTENT_URI, values);
        // Without a group URI there is no id for the memberships, so nothing more is done and the
        // callback is not started.
        if (groupUri == null) {
            FileLogger.logError(TAG, "Couldn't create group with label ", extras.getString("groupLabel"));
            return;
        }
        long[] rawContactsToAdd = extras.getLongArray("rawContactsToAdd");
        if (rawContactsToAdd != null) {
            // Each raw contact gets its own membership row whose data1 is the numeric id parsed
            // from the new group's URI; for example, a URI ending in /12 stores 12.
            for (long rawContactId : rawContactsToAdd) {
                ContentValues membership = new ContentValues();
                membership.put("raw_contact_id", rawContactId);
                membership.put("mimetype", "vnd.android.cursor.item/vnd.maas360.group_membership");
                membership.put("data1", android.content.ContentUris.parseId(groupUri));
                context.getContentResolver().insert(ContactsContract2.ContactDataContract.CONTENT_URI, membership);
            }
        }
        // The caller learns the new group from the intent's data URI. NEW_TASK lets the activity
        // start from a context that is not an activity.
        Intent callbackIntent = extras.getParcelable("callbackIntent");
        if (callbackIntent != null) {
            callbackIntent.setData(groupUri);
            callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(callbackIntent);
        }
    }
}
