/*
 * Fills the "{}" places of a message pattern with parameters in order. The constructor counts the
 * places to decide whether a trailing Throwable is an extra argument, and getFormattedMessage does
 * the substitution each time it is called.
 */
package unnamed;

/**
 * A message pattern whose "{}" places take the parameters in order ("\{}" stays as written). A
 * Throwable given after the last parameter the pattern takes is the message's throwable.
 */
public class ParameterizedText {

    public final String pattern;
    public final Object[] params;
    public final Throwable throwable;

    public ParameterizedText(String pattern, Object[] params) {
        this.pattern = pattern;
        this.params = params;
        int places = countPlaces(pattern);
        Object last = params.length > 0 ? params[params.length - 1] : null;
        // For example, pattern "a {} b" with params {x, ex} has one place and two params, so ex, a
        // Throwable, becomes the throwable. With {ex} alone, ex fills the place instead.
        this.throwable = params.length > places && last instanceof Throwable ? (Throwable) last : null;
    }

    private static int countPlaces(String pattern) {
        int count = 0;
        if (pattern == null) {
            return count;
        }
        // The loop stops one character short of the end because a place needs two characters, and
        // a backslash skips the character after it so "\{}" is not counted.
        for (int i = 0; i + 1 < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '{' && pattern.charAt(i + 1) == '}') {
                count++;
                i++;
            }
        }
        return count;
    }

    public String getFormattedMessage() {
        if (pattern == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(pattern.length());
        int param = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                // The backslash is dropped and the next character is copied as it is; a lone
                // backslash at the end falls to the else branch and is kept.
                sb.append(pattern.charAt(++i));
            } else if (c == '{' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '}'
                    && param < params.length) {
                sb.append(String.valueOf(params[param++]));
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
