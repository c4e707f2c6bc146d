package unnamed;

/**
 * The letter avatar of a sender without a photo: two initials on a background color picked by
 * the name, so a sender keeps the same color everywhere.
 */
public class AvatarUtils {

    private static final int[] BACKGROUNDS = {
        ColorResources4.initials_background_1, ColorResources4.initials_background_2,
        ColorResources4.initials_background_3, ColorResources4.initials_background_4,
        ColorResources4.initials_background_5, ColorResources4.initials_background_6,
        ColorResources4.initials_background_7, ColorResources4.initials_background_8,
        ColorResources4.initials_background_9, ColorResources4.initials_background_10,
        ColorResources4.initials_background_11, ColorResources4.initials_background_12
    };

    /**
     * Two upper-case letters: the first letters of the first and last words, or the first two
     * letters of a single word ("John Smith" gives "JS", "john" gives "JO", "j" gives "J ").
     */
    public static CharSequence getInitials(String name) {
        String[] words = name.trim().split("\\s+");
        String first = words[0];
        String initials;
        if (words.length > 1) {
            initials = first.substring(0, 1) + words[words.length - 1].substring(0, 1);
        } else {
            initials = (first + "  ").substring(0, 2);
        }
        return initials.toUpperCase();
    }

    /**
     * The color resource of the name's background.
     */
    public static int getColorResource(String name) {
        return BACKGROUNDS[Math.abs(name.trim().toLowerCase().hashCode() % BACKGROUNDS.length)];
    }
}
