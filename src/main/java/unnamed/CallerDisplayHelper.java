package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

/** Class for calculating caller display names and numbers.  */
public class CallerDisplayHelper {
        public final Resources resources;

        /**
         * @param resources used to get string resources.
         */
        public CallerDisplayHelper(Resources resources) {
            this.resources = resources;
        }

        /**
         * @return True if there is a special carrier image for this number.
         */
        public boolean isSpecialCarrier(CharSequence number) {
    return false;
        }

        /**
         * @return True if this number is a voicemail number.
         */
        public boolean isVoicemail(CharSequence number) {
    return false;
        }

        /**
         * @return True if this is a private number.
         */
        public boolean isPrivateNumber(CharSequence number) {
    return false;
        }

        /**
         * @return True if this is a special carrier number that is neither voicemail nor private.
         */
        public boolean isDisplayable(CharSequence number) {
            // isSpecialCarrier is checked first, so the voicemail and private checks only run for
            // special carrier numbers.
            return isSpecialCarrier(number) && !isVoicemail(number) && !isPrivateNumber(number);
        }

        /**
         * Gets name to display for a given number; the voicemail label for voicemail numbers,
         * otherwise the contact name if we have it, or else the number itself.
         */
        public CharSequence getDisplayName(CharSequence number, CharSequence name) {
            // An empty or null number yields "" even when a name is given, and the voicemail check
            // never sees it.
            if (TextUtils.isEmpty(number)) {
                return "";
            }

            if (isVoicemail(number)) {
                return resources.getString(R.string.voicemail);
            }

            // A null or empty name falls back to the number itself.
            if (TextUtils.isEmpty(name)) {
                return number;
            } else {
                return name;
            }
        }
    }
