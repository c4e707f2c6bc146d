package unnamed;

import java.util.Locale;

/**
 * Matches a MIME type against accepted types, each of which may end in a wildcard subtype
 * ("image/*"), or be any type at all.
 */
public class MimeTypeMatcher {

    public static boolean matches(String mimeType, String[] acceptedTypes) {
        if (mimeType == null) {
            return false;
        }
        String type = mimeType.toLowerCase(Locale.US);
        for (String accepted : acceptedTypes) {
            String pattern = accepted.toLowerCase(Locale.US);
            if (pattern.equals("*/*") || pattern.equals(type)) {
                return true;
            }
            if (pattern.endsWith("/*") && type.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return true;
            }
        }
        return false;
    }
}
