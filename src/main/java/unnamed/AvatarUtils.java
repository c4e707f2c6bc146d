package unnamed;

import android.text.TextUtils;

/**
 * The badge shown for a sender without a photo: the initials of the name on one of twelve
 * colors, picked by the name so a sender keeps its color.
 */
public class AvatarUtils {

    public static final int[] COLORS = {
        ColorResources4.initials_background_1, ColorResources4.initials_background_2,
        ColorResources4.initials_background_3, ColorResources4.initials_background_4,
        ColorResources4.initials_background_5, ColorResources4.initials_background_6,
        ColorResources4.initials_background_7, ColorResources4.initials_background_8,
        ColorResources4.initials_background_9, ColorResources4.initials_background_10,
        ColorResources4.initials_background_11, ColorResources4.initials_background_12
    };

    /**
     * The first letters of the first and the last word of the name, in upper case ("Jane Q. Doe"
     * gives "JD"); the first two letters of a single word ("boss" gives "BO"): the notification
     * draws two characters.
     */
    public static CharSequence getInitials(String name) {
        String[] words = TextUtils.isEmpty(name) ? new String[0] : name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        if (words.length > 0 && words[0].length() > 0) {
            initials.appendCodePoint(words[0].codePointAt(0));
        }
        if (words.length > 1 && words[words.length - 1].length() > 0) {
            initials.appendCodePoint(words[words.length - 1].codePointAt(0));
        } else if (words.length == 1 && words[0].codePointCount(0, words[0].length()) > 1) {
            initials.appendCodePoint(words[0].codePointAt(words[0].offsetByCodePoints(0, 1)));
        }
        return initials.toString().toUpperCase();
    }

    public static int getColorResource(String name) {
        int hash = name == null ? 0 : name.trim().toLowerCase().hashCode();
        return COLORS[Math.abs(hash % COLORS.length)];
    }
}
