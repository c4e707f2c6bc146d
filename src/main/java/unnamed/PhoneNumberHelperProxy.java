package unnamed;

import android.telephony.PhoneNumberUtils;

/**
 * The phone number rules of the platform's PhoneNumberUtils that the contacts code uses.
 */
public class PhoneNumberHelperProxy {
    public static boolean isVoicemailNumber(String number) {
        return PhoneNumberUtils.isVoiceMailNumber(number);
    }

    /**
     * A SIP address rather than a dialable number.
     */
    public static boolean isUriNumber(String number) {
        return PhoneNumberUtils.isUriNumber(number);
    }

    public static String convertKeypadLettersToDigits(String number) {
        return PhoneNumberUtils.convertKeypadLettersToDigits(number);
    }

    public static boolean isNonSeparator(char c) {
        return PhoneNumberUtils.isNonSeparator(c);
    }
}
