/*
 * Resolves display labels for postal address types and exposes the postal table URI under the
 * shared contact data URI. getLabel returns the caller's custom label only for type 0 with
 * non-empty text; otherwise it looks up the resource chosen by getTypeLabelResId.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Postal address table URI and type label helpers.
 */
public final class PostalColumns implements BaseColumns {

    public static final CharSequence getLabel(Resources res, int type, CharSequence label) {
        if (type == 0 && !TextUtils.isEmpty(label)) {
            return label;
        } else {
            final int labelRes = getTypeLabelResId(type);
            return res.getText(labelRes);
        }
    }

    /**
     * The content:// style URI for this table
     */
    public static final Uri contentUri = Uri.withAppendedPath(ContactsContract2.ContactDataContract.CONTENT_URI,
            "postals");

    /**
     * Types 1 to 3 map to the home, work and other labels. Any other value, including 0, gives the
     * custom label resource, so getLabel with type 0 and an empty label still returns that text.
     */
    public static final int getTypeLabelResId(int type) {
        switch (type) {
            case 1:
                return R.string.postalTypeHome;
            case 2:
                return R.string.postalTypeWork;
            case 3:
                return R.string.postalTypeOther;
            default:
                return R.string.postalTypeCustom;
        }
    }
}
