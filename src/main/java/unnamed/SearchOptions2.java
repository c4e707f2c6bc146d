package unnamed;

import java.util.Locale;

/**
 * How search text is compared: exactly, or ignoring case.
 */
public class SearchOptions2 {

    public final boolean caseSensitive;

    public SearchOptions2(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** The character in the one case all characters are compared in. */
    public char normalizeChar(char c) {
        return Character.toLowerCase(Character.toUpperCase(c));
    }
}
