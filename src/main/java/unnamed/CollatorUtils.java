package unnamed;

import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

/**
 * Utility methods for collating and comparing strings. Differences in
 * non-alphanumeric characters are ignored.
 */
public class CollatorUtils {

    /**
     * For collating strings based primarily on locale behavioral rules.
     */
    public static final RuleBasedCollator primaryCollator;
    static {
        // Created once at class load for the default locale, so later locale changes are not
        // picked up.
        primaryCollator
                = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
        // Primary strength ignores case and accents, so "Cafe" and "café" compare equal. Canonical
        // decomposition treats precomposed and combining-mark forms alike.
        primaryCollator.setStrength(Collator.PRIMARY);
        primaryCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    }

    /**
     * For collating strings based secondarily on locale behavioral rules.
     */
    public static final RuleBasedCollator secondaryCollator;
    static {
        secondaryCollator
                = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
        // Secondary strength tells accents apart but still ignores case.
        secondaryCollator.setStrength(Collator.SECONDARY);
    }

    /**
     * Compares two strings with non-alphanumeric characters removed, first
     * with the secondary-strength collator, then with a reversed case
     * sensitive comparison, and finally by the lengths of the original
     * strings.
     *
     * @param str1 The first string to compare.
     * @param str2 The second string to compare.
     * @return The first non-zero result of the comparisons above, or 0.
     */
    public static int compareNames(String str1, String str2) {
        String stripped1 = stripNonAlphanumeric(str1);
        String stripped2 = stripNonAlphanumeric(str2);
        int compareValue = secondaryCollator.compare(stripped1, stripped2);
        if (compareValue != 0) {
            return compareValue;
        }
        // Break the case insensitive tie with a case sensitive comparison.
        compareValue = -stripped1.compareTo(stripped2);
        if (compareValue != 0) {
            return compareValue;
        }
        // The last tie-break is for names differing only in removed characters. The shorter
        // original comes first, so "ab" precedes "a-b".
        return str1.length() - str2.length();
    }

    /**
     * Removes all non-alphanumeric characters from the specified string. It
     * returns the specified string itself if nothing was removed.
     *
     * @param str The string to strip.
     * @return A stripped string, if modified. Otherwise, the same string is
     *    returned.
     */
    public static String stripNonAlphanumeric(String str) {
        // Compacts a copy in place; the write index never passes the read index.
        char[] chars = str.toCharArray();
        int output = 0;
        for (int i = 0; i < chars.length; ++i) {
            // Tests each char alone, so both surrogate halves of a character outside the BMP are
            // dropped.
            if (Character.isLetterOrDigit(chars[i])) {
                chars[output++] = chars[i];
            }
        }
        if (output != chars.length) {
            return new String(chars, 0, output);
        }
        else {
            // Returns the same instance when nothing was removed, avoiding a new allocation.
            return str;
        }
    }

    /**
     * Converts the specified string, with non-alphanumeric characters
     * removed, into an encoded primary-strength collation sort key.
     *
     * @param str The string to convert.
     * @return A sort key for the specified string.
     */
    public static String sortKey(String str) {
        str = stripNonAlphanumeric(str);
        // Uses primary strength, so "Café!" and "cafe" give the same key.
        CollationKey key = primaryCollator.getCollationKey(str);
        byte[] bytes = key.toByteArray();
        return Base642.encode(bytes, true);
    }
}
