/*
 * Search string backed either by a String or by a char array with an explicit length. setText and
 * setChars each clear the other source, and charAt and length read text whenever it is non-null.
 * Equality and hashing follow the search options: case-sensitive mode compares raw chars,
 * otherwise each char is passed through normalizeChar first.
 */
package unnamed;

/**
 * An optimized String representation used for searching. It provides a
 * convenient {@code equals} and {@code hashCode} implementations and avoids
 * copying text if possible.
 */
public class SearchText {
    public String text;
    public char[] chars;
    public int length;

    // Properties from search options
    public SearchOptions2 options;

    /**
     * Leaves both sources null, so length reports 0 until setText or setChars is called.
     */
    public SearchText(SearchOptions2 options) {
        this.options = options;
    }

    public SearchText(String chars, SearchOptions2 options) {
        this.options = options;
        setText(chars);
    }

    public final char charAt(int index) {
        return text != null ? text.charAt(index) : chars[index];
    }

    public final int length() {
        // In char-array mode the stored length governs, so the array may be longer than the
        // content it holds.
        return text != null ? text.length() : length;
    }

    public void setChars(char[] chars, int length) {
        this.chars = chars;
        this.length = length;
        this.text = null;
    }

    public void setText(String text) {
        this.text = text;
        this.chars = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchText) && !(obj instanceof String)) {
            return false;
        }

        // A String argument is wrapped with this object's options, so this side's case rule
        // decides the comparison, even when the other SearchText has different options.
        SearchText st = obj instanceof String ?
                new SearchText(((String) obj), options) : ((SearchText) obj);

        int length = length();
        if (st.length() != length) {
            return false;
        }

        if (options.isCaseSensitive()) {
            for (int i = 0; i < length; i++) {
                if (charAt(i) != st.charAt(i)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                if (options.normalizeChar(charAt(i))
                        != options.normalizeChar(st.charAt(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int length = length();
        int code = 0;
        if (options.isCaseSensitive()) {
            for (int i = 0; i < length; i++) {
                // For case-sensitive "ab": 97*151+98 = 14745. Long strings wrap around in int
                // arithmetic.
                code = code * 151 + charAt(i);
            }
        } else {
            // Normalising before hashing keeps hashCode consistent with the case-insensitive
            // equals.
            for (int i = 0; i < length; i++) {
                code = code * 151 + options.normalizeChar(charAt(i));
            }
        }
        return code;
    }
}
