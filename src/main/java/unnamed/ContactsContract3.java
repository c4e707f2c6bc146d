package unnamed;

import android.net.Uri;

/**
 * The email addresses of the contacts in the app's contacts provider (data rows of mimetype
 * vnd.android.cursor.item/vnd.maas360.email_v2), with the contact each one belongs to.
 */
public final class ContactsContract3 {
    /** Append the address (encoded): the data rows with exactly that address, any case. */
    public static final Uri EMAIL_LOOKUP_URI = Uri.withAppendedPath(ContactsContract2.ContactDataContract.CONTENT_URI,
            "emails/lookup");

    /**
     * Append the text typed: the addresses whose address or contact name contains it, ranked by
     * weighted_rank. name_for_primary_account and type_for_primary_account put that account's
     * contacts first.
     */
    public static final Uri contentUri = Uri.withAppendedPath(ContactsContract2.ContactDataContract.CONTENT_URI,
            "emails/filter");

    private ContactsContract3() {
    }
}
