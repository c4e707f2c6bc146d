/*
 * Deletes every contact that was put into a named group under the first Google account on the
 * device, then deletes that group. It looks up the group id by account name, account type and a
 * localized title. It then queues a deletion for each raw contact whose group-membership data row
 * points at that id, queues the group deletion after them, and applies the whole batch in one
 * call. It returns early, with nothing written, when there is no Google account or no such group.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class GoogleContactsCleaner {
    public static final String TAG = "G20";

    public static void deleteExportedGoogleContacts(Context context) {
        FileLogger.logInfo(TAG, "Call to delete all contacts exported to Google");
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts == null || accounts.length <= 0)
            return;
        // Only the first Google account is used, rebuilt with the literal account type that the
        // group query and the batch both match on.
        Account googleAccount = new Account(accounts[0].name, "com.google");

        String groupName = context.getString(R.string.exported_corporate_contacts);
        ContentResolver contentResolver = context.getContentResolver();
        // Zero stays as the not-found marker when the cursor is null or has no rows, and the check
        // below relies on it.
        long corpGroupId = 0L;
        Cursor cGroups = contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id"}, "account_name=? AND account_type=? AND title=?", new String[]{googleAccount.name,
                        googleAccount.type, groupName}, null);
        if (cGroups != null)
            try {
                if (cGroups.moveToFirst())
                    corpGroupId = cGroups.getLong(0);
            } finally {
                cGroups.close();
            }
        if (corpGroupId == 0L) {
            FileLogger.logInfo(TAG, "No contacts exported to Google");
            return;
        }


        FileLogger.logInfo(TAG, "Deleting all contacts exported to Google");
        // The batch is bound to the Google account type and name, so every queued operation
        // targets that account.
        BatchedOperationList contactsToDelete = new BatchedOperationList("com.google", googleAccount.name);
        String[] projection = new String[]{"raw_contact_id"};
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                Long.toString(corpGroupId)};
        // Each group membership row whose data1 equals the group id queues its raw contact for deletion. A raw
        // contact seen twice is queued twice.
        Cursor cRawContactsOfGroup = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, projection, "mimetype=? AND data1=?", selectionArgs, null);
        if (cRawContactsOfGroup != null) {
            try {
                while (cRawContactsOfGroup.moveToNext()) {
                    long curId = cRawContactsOfGroup.getLong(0);
                    contactsToDelete.deleteRawContact(curId);
                }
            } finally {
                cRawContactsOfGroup.close();
            }
        }
        FileLogger.logInfo(TAG, "Deleting exported group");
        // The group deletion is queued after all member deletions; nothing reaches the provider
        // until apply runs.
        contactsToDelete.deleteGroup(corpGroupId);
        contactsToDelete.apply(context);
    }
}
