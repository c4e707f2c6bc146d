/*
 * Two kinds of helper live here. Quote stripping for parameter values is done by format(String),
 * and normalize and unescape lead to it. escape goes through format(Object), which only calls
 * toString. escapeText and unescapeText do the backslash escaping of TEXT values.
 */
package unnamed;

/**
 * Text helpers for iCalendar values: parameter values lose their surrounding quotes, TEXT values
 * are escaped (\\ \; \, \n) when written and unescaped when read.
 */
public final class ValueFormatter {

    /** The value without the double quotes around it. */
    public static String format(String value) {
        // The length test matters because a lone quote has length 1 and would make substring(1, 0)
        // throw; with the test it is returned unchanged. For example, "\"UTC\"" becomes UTC.
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String format(Object value) {
        return value != null ? value.toString() : null;
    }

    public static String normalize(String value) {
        return format(value);
    }

    public static String unescape(String value) {
        return format(value);
    }

    public static String escape(Object value) {
        return format(value);
    }

    public static String escapeText(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                case ';':
                case ',':
                    b.append('\\').append(c);
                    break;
                case '\r':
                    // A CR followed by LF collapses into one \n escape, so "a\r\nb" becomes
                    // "a\\nb". A bare CR also becomes \n.
                    if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
                        i++;
                    }
                    b.append("\\n");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                default:
                    b.append(c);
            }
        }
        return b.toString();
    }

    public static String unescapeText(String value) {
        // Null, and text with no backslash, are returned as the same instance without building a
        // copy.
        if (value == null || value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder b = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A trailing lone backslash fails the bounds test and is kept as is. Any escaped
            // character other than n or N is kept without its backslash, so "\\;" gives ";".
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                b.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
