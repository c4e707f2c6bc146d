package unnamed;

import android.content.Context;

import com.zalrenex.maas360.providers.contacts.ContactsProvider2;

/**
 * Account type built from the contact fields the app's contacts hold: each addDataKind* registers
 * the MIME type of one field, and a subclass calls those its accounts support. The display and
 * phonetic names are parts of the name row, so they go under names of their own.
 */
public abstract class BaseAccountType extends AccountRecord {
    public static final String MIMETYPE_PREFIX = "vnd.android.cursor.item/vnd.maas360.";

    public void addDataKindStructuredName(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_NAME);
    }

    public void addDataKindDisplayName(Context context) throws ValidationException {
        addKind("#displayName");
    }

    public void addDataKindPhoneticName(Context context) throws ValidationException {
        addKind("#phoneticName");
    }

    public void addDataKindNickname(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_NICKNAME);
    }

    public void addDataKindPhone(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_PHONE);
    }

    public void addDataKindEmail(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_EMAIL);
    }

    public void addDataKindStructuredPostal(Context context) throws ValidationException {
        addKind(MIMETYPE_PREFIX + "postal-address_v2");
    }

    public void addDataKindIm(Context context) throws ValidationException {
        addKind(MIMETYPE_PREFIX + "im");
    }

    public void addDataKindOrganization(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_ORGANIZATION);
    }

    public void addDataKindPhoto(Context context) throws ValidationException {
        addKind(ContactsProvider2.MIMETYPE_PHOTO);
    }

    public void addDataKindNote(Context context) throws ValidationException {
        addKind(MIMETYPE_PREFIX + "note");
    }

    public void addDataKindWebsite(Context context) throws ValidationException {
        addKind(MIMETYPE_PREFIX + "website");
    }

    public void addDataKindSipAddress(Context context) throws ValidationException {
        addKind(MIMETYPE_PREFIX + "sip_address");
    }
}
