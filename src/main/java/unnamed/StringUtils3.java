/*
 * Joins the elements of a collection or iterator into one string with a char or String separator,
 * and trims chosen trailing characters. A null source yields null and an empty one yields "". A
 * single element yields its string form, or "" when it is null. Null elements add nothing, but
 * separators around them stay, so [a, null, b] with ',' gives "a,,b".
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public class StringUtils3 {

    public static String join(Collection<?> objects, char c) {
        if (objects != null) {
            return join(objects.iterator(), c);
        }
        return null;
    }

    public static String join(Collection<?> objects, String s) {
        if (objects != null) {
            return join(objects.iterator(), s);
        }
        return null;
    }

    public static String join(Iterator<?> objects, char c) {
        if (objects != null) {
            if (objects.hasNext()) {
                Object first = objects.next();
                // With only one element no builder is needed; the builder path runs only for two
                // or more elements.
                if (objects.hasNext()) {
                    StringBuilder builder = new StringBuilder(256);
                    if (first != null) {
                        builder.append(first);
                    }
                    while(objects.hasNext()) {
                        builder.append(c);
                        Object obj = objects.next();
                        // The separator is appended before the null check, so a null element still
                        // leaves its separator in place.
                        if (obj != null) {
                            builder.append(obj);
                        }
                    }
                    return builder.toString();
                } else {
                    return Objects.toString(first, "");
                }
            } else {
                return "";
            }
        }
        return null;
    }

    public static String join(Iterator<?> objects, String s) {
        if (objects != null) {
            if (objects.hasNext()) {
                Object first = objects.next();
                if (objects.hasNext()) {
                    StringBuilder builder = new StringBuilder(256);
                    if (first != null) {
                        builder.append(first);
                    }
                    while(objects.hasNext()) {
                        // A null separator concatenates the elements, so [a, b] gives "ab".
                        if (s != null) {
                            builder.append(s);
                        }
                        Object obj = objects.next();
                        if (obj != null) {
                            builder.append(obj);
                        }
                    }
                    return builder.toString();
                } else {
                    return Objects.toString(first, "");
                }
            } else {
                return "";
            }
        }
        return null;
    }

    /**
     * Removes trailing characters found in chars, or trailing whitespace when chars is null, so
     * ("ab..", ".") gives "ab". A null or empty s is returned unchanged.
     */
    public static String trimTrailing(String s, String chars) {
        int i;
        if (s != null && (i=s.length()) != 0) {
            if (chars == null) {
                while(i != 0 && Character.isWhitespace(s.charAt(i-1)))
                    i--;
            } else if (chars.length() == 0) {
                return s;
            } else {
                while(i != 0 && chars.indexOf(s.charAt(i-1)) != -1)
                    i--;
            }
            return s.substring(0, i);
        }
        return s;
    }
}
