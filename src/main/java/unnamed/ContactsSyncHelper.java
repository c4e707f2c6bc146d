package unnamed;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * The copy of the corporate contacts in the device's contacts (the system account of type
 * com.zalrenex.maas360.exchange), which ContactSyncAdapter keeps in line with the export policy.
 */
public class ContactsSyncHelper {
    public static final String TAG = "ContactsSyncHelper";
    public static final String ACCOUNT_TYPE = "com.zalrenex.maas360.exchange";

    public static final ContactsSyncHelper INSTANCE = new ContactsSyncHelper();

    /**
     * Syncs the account's device contacts again, so a changed export policy copies or removes them.
     */
    public void resyncContacts(Context context, String emailAddress) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(new Account(emailAddress, ACCOUNT_TYPE), ContactsContract.AUTHORITY, extras);
    }

    /**
     * Turns the copy on: the account's device contacts sync by themselves from now on, and at
     * once.
     */
    public void enable(Context context, String emailAddress) {
        Account account = new Account(emailAddress, ACCOUNT_TYPE);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        resyncContacts(context, emailAddress);
    }

    /**
     * Removes the device contacts copied for the account, or for every account when emailAddress
     * is null.
     */
    public void clear(Context context, String emailAddress) {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
        String[] args = new String[] {ACCOUNT_TYPE};
        if (emailAddress != null) {
            selection += " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?";
            args = new String[] {ACCOUNT_TYPE, emailAddress};
        }
        try {
            context.getContentResolver().delete(uri, selection, args);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Could not remove device contacts");
        }
    }
}
