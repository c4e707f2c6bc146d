/*
 * Static helpers for contact screens: building call, dial and invite intents, comparing intents
 * and contact details, and caching the thumbnail size read from the contacts provider. A dial
 * request goes from createDialIntentFor through getPhoneUri, which picks a voicemail, sip or tel
 * Uri, into createCallIntentFor. isSameDetail falls back to phoneNumbersMatch, which compares two
 * numbers while skipping separators.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ContactUtils {

    /**
     * -1 marks the value as not yet read; getThumbnailMaxDim replaces it with the provider's
     * answer on first use.
     */
    public static int cachedThumbnailDim;

    static {
        cachedThumbnailDim = -1;
    }

    public static boolean hasSyncedAccounts(final Context context) {
        return !SyncPolicies.getInstance(context).getAccounts(true).isEmpty();
    }

    public static final boolean isSameAction(final Intent intent1, final Intent intent2) {
        // && binds tighter than ||, so this is true for the same reference (including both null)
        // or for two non-null intents with equal actions; two null actions count as equal.
        return intent1 == intent2 || (intent1 != null && intent2 != null) && TextUtils.equals(intent1.getAction(), intent2.getAction());
    }

    public static View createSeparatorView(final Context context, final int res_id) {
        final View v = View.inflate(context, R.layout.list_separator, null);
        final TextView tv = (TextView) v.findViewById(ViewIds.title);
        tv.setText(context.getString(res_id));
        return v;
    }

    public static Intent createCallIntent(final Uri uri) {
        return createCallIntentFor(uri, (String) null);
    }

    public static Intent createCallIntentFor(final Uri uri, final String s) {
        // Intent.FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
        // context. setFlags replaces any existing flags.
        final Intent intent = new Intent("android.intent.action.CALL", uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createDialIntent(final String number) {
        return createDialIntentFor(number, (String) null);
    }

    public static Intent createDialIntentFor(final String number, final String s2) {
        return createCallIntentFor(getPhoneUri(number), s2);
    }

    public static Uri getPhoneUri(final String number) {
        // The voicemail check runs first, so a voicemail number never becomes a sip or tel Uri.
        // sip is used only for numbers that isUriNumber accepts.
        if (PhoneNumberHelperProxy.isVoicemailNumber(number)) {
            return Uri.parse("voicemail:");
        }
        if (PhoneNumberHelperProxy.isUriNumber(number)) {
            return Uri.fromParts("sip", number, (String) null);
        }
        return Uri.fromParts("tel", number, (String) null);
    }


    public static final String getChannelName(final Context context) {
        return null;
    }

    public static Intent createInviteIntent(final AccountRecord account, final Uri data) {
        final String packageName = account.syncAdapterPackageName;
        final String className = account.getInviteContactActivityClassName();
        // An explicit component needs both the sync adapter package and the invite activity class,
        // so if either is empty the method returns null instead of an intent.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        final Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setAction("com.zalrenex.maas360.providers.contacts.action.INVITE_CONTACT");
        intent.setData(data);
        return intent;
    }

    public static Rect getViewRect(final Context context, final View view) {
        final int[] screenPos = new int[2];
        view.getLocationOnScreen(screenPos);
        final Rect rect = new Rect();
        // Screen positions are ints, so multiplying by 1.0f and adding 0.5f before truncating
        // leaves a non-negative value unchanged; for example, 120 becomes 120.5f and then 120.
        // Right and bottom are left plus width and top plus height.
        rect.left = (int) (screenPos[0] * 1.0f + 0.5f);
        rect.top = (int) (screenPos[1] * 1.0f + 0.5f);
        rect.right = (int) ((screenPos[0] + view.getWidth()) * 1.0f + 0.5f);
        rect.bottom = (int) ((screenPos[1] + view.getHeight()) * 1.0f + 0.5f);
        return rect;
    }

    public static int getThumbnailMaxDim(final Context context) {
        if (ContactUtils.cachedThumbnailDim == -1) {
            // Reads the first column of the first row. The finally block closes the cursor even if
            // reading throws.
            final Cursor cursor = context.getContentResolver().query(ContactsContract2.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI, new String[]{"thumbnail_max_dim"}, (String) null, (String[]) null, (String) null);
            try {
                cursor.moveToFirst();
                ContactUtils.cachedThumbnailDim = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return ContactUtils.cachedThumbnailDim;
    }

    public static boolean isGraphicText(final CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence) && TextUtils.isGraphic(charSequence);
    }

    public static String getImProtocolName(final int protocol) {
        String name = null;
        // Codes 0 to 7 map to display names; any other code returns null.
        switch (protocol) {
            case 0:
                name = "AIM";
                break;
            case 1:
                name = "MSN";
                break;
            case 2:
                name = "Yahoo";
                break;
            case 3:
                name = "SKYPE";
                break;
            case 4:
                name = "QQ";
                break;
            case 5:
                name = "GTalk";
                break;
            case 6:
                name = "ICQ";
                break;
            case 7:
                name = "JABBER";
                break;
        }
        return name;
    }

    public static final boolean isSameDetail(final CharSequence mimeType1, final CharSequence value1, final CharSequence mimeType2, final CharSequence value2) {
        // Both details must share a MIME type. Equal values match at once, a null on only one side
        // fails, and loose matching applies only to the phone MIME type.
        if (!TextUtils.equals(mimeType1, mimeType2)) {
            return false;
        }
        if (TextUtils.equals(value1, value2)) {
            return true;
        }
        if (value1 == null || value2 == null) {
            return false;
        }
        if (!TextUtils.equals((CharSequence) "vnd.android.cursor.item/vnd.maas360.phone_v2", mimeType1)) {
            return false;
        }
        return phoneNumbersMatch(value1.toString(), value2.toString());
    }


    /**
     * Converts keypad letters to digits, then walks both strings with two indexes. It skips
     * characters that isNonSeparator rejects and compares the rest one by one; the numbers match
     * only if both run out together. For example, if '-' is a separator, 555-1234 and 5551234
     * match, but 5551234 and 55512345 do not, because the second still has a 5 left.
     */
    public static final boolean phoneNumbersMatch(final String s, final String s2) {
        final String normalized1 = PhoneNumberHelperProxy.convertKeypadLettersToDigits(s);
        final String normalized2 = PhoneNumberHelperProxy.convertKeypadLettersToDigits(s2);
        int n = 0;
        int n2 = 0;
        while (true) {
            // skip separator characters in both numbers
            while (n < normalized1.length() && !PhoneNumberHelperProxy.isNonSeparator(normalized1.charAt(n))) {
                ++n;
            }
            while (n2 < normalized2.length() && !PhoneNumberHelperProxy.isNonSeparator(normalized2.charAt(n2))) {
                ++n2;
            }
            final boolean atEnd1 = n == normalized1.length();
            final boolean atEnd2 = n2 == normalized2.length();
            if (atEnd1 && atEnd2) {
                return true;
            }
            if (atEnd1 || atEnd2) {
                return false;
            }
            if (normalized1.charAt(n) != normalized2.charAt(n2)) {
                return false;
            }
            ++n;
            ++n2;
        }
    }

}
