package unnamed;

import java.util.Arrays;

/**
 * Set of escape and character-type tables used for fast JSON handling.
 */
public final class JsonEscapes
{
    /*
    /**********************************************************************
    /* character tables - generic
    /**********************************************************************
     */

    /**
     * List of upper-case hex characters, used for \\u00 escapes.
     */
    public final static char[] upperHexChars = "0123456789ABCDEF".toCharArray();
    /**
     * Same digit order as upperHexChars, so one index serves both.
     */
    public final static char[] lowerHexChars = "0123456789abcdef".toCharArray();
    /**
     * Byte versions of the hex character lists.
     */
    public final static byte[] upperHexBytes, lowerHexBytes;

    static {
        // All hex chars are ASCII, so the byte cast loses nothing.
        int len = upperHexChars.length;
        upperHexBytes = new byte[len];
        lowerHexBytes = new byte[len];
        for (int i = 0; i < len; ++i) {
            upperHexBytes[i] = (byte) upperHexChars[i];
            lowerHexBytes[i] = (byte) lowerHexChars[i];
        }
    }

    /**
     * Marks control characters with -1, and quote and backslash with 1.
     */
    public final static int[] escapeTable = new int[256];

    static {
        int[] table = escapeTable;
        // Controls 0-31 are -1 and quote and backslash are 1; every other entry stays 0 and passes
        // through.
        for (int i = 0; i < 32; ++i) {
            table[i] = -1;
        }
        table['\"'] = 1;
        table['\\'] = 1;
    }

    /**
     * Copy of {@link #escapeTable} where high bytes hold the UTF-8 sequence
     * length they start, or -1 if invalid as a lead byte.
     */
    public final static int[] utf8LengthTable;

    static {
        int[] table = new int[256];
        // Starts from escapeTable, so the ASCII entries keep their escape marks and only 128-255
        // are replaced.
        System.arraycopy(escapeTable, 0, table, 0, 256);
        // Lead-byte length, for example 0xC3 -> 2, 0xE2 -> 3 and 0xF0 -> 4. Continuation bytes
        // 0x80-0xBF and 0xF8-0xFF get -1.
        for (int i = 128; i < 256; ++i) {
            int code;

            // We'll add number of bytes needed for decoding
            if ((i & 0xE0) == 0xC0) { // 2 bytes (0x0080 - 0x07FF)
                code = 2;
            } else if ((i & 0xF0) == 0xE0) { // 3 bytes (0x0800 - 0xFFFF)
                code = 3;
            } else if ((i & 0xF8) == 0xF0) {
                // 4 bytes; double-char with surrogates and all...
                code = 4;
            } else {
                // And -1 seems like a good "universal" error marker...
                code = -1;
            }
            table[i] = code;
        }
        utf8LengthTable = table;
    }

    /**
     * Characters allowed in unquoted names are 0, all others -1.
     */
    public final static int[] identifierTable;

    static {
        int[] table = new int[256];
        Arrays.fill(table, -1);
        // Starting at 33 keeps space and the controls below it at -1.
        for (int i = 33; i < 256; ++i) {
            if (Character.isJavaIdentifierPart((char) i)) {
                table[i] = 0;
            }
        }
        // Punctuation accepted in unquoted names beyond the Java identifier characters.
        table['@'] = 0;
        table['#'] = 0;
        table['*'] = 0;
        table['-'] = 0;
        table['+'] = 0;
        identifierTable = table;
    }

    /**
     * Copy of {@link #identifierTable}.
     */
    public final static int[] unquotedNameTable;

    static {
        int[] table = new int[256];
        System.arraycopy(identifierTable, 0, table, 0, table.length);
        Arrays.fill(table, 128, 128, 0);
        unquotedNameTable = table;
    }

    /**
     * Control characters are -1, except tab; line breaks and '*' map to themselves;
     * high bytes take their values from {@link #utf8LengthTable}.
     */
    public final static int[] whitespaceTable;

    static {
        int[] table = new int[256];
        // Only the high half is copied, so 32-127 stay 0 except for the entries set below.
        System.arraycopy(utf8LengthTable, 128, table, 128, 128);

        Arrays.fill(table, 0, 32, -1);
        table['\t'] = 0;
        table['\n'] = '\n';
        table['\r'] = '\r';
        table['*'] = '*';
        whitespaceTable = table;
    }

    /**
     * Control characters are -1; space and tab are 1; line breaks, '/' and '#'
     * map to themselves; high bytes take their values from {@link #utf8LengthTable}.
     */
    public final static int[] structuralTable;

    static {
        int[] table = new int[256];
        System.arraycopy(utf8LengthTable, 128, table, 128, 128);

        Arrays.fill(table, 0, 32, -1);
        table[' '] = 1;
        table['\t'] = 1;
        table['\n'] = '\n';
        table['\r'] = '\r';
        table['/'] = '/';
        table['#'] = '#';
        structuralTable = table;
    }

    /**
     * Escape codes for the 7-bit range: -1 for a \\u00xx escape, otherwise
     * the character to write after the backslash.
     */
    public final static int[] quoteEscapeTable = new int[128];

    static {
        final int[] table = quoteEscapeTable;

        Arrays.fill(table, 0, 32, -1);
        table['"'] = '"';
        table['\\'] = '\\';
        table['\b'] = 'b';
        table['\t'] = 't';
        table['\f'] = 'f';
        table['\n'] = 'n';
        table['\r'] = 'r';
    }

    /**
     * Values of hex digits, -1 for other characters.
     */
    public final static int[] hexDigitValues = new int[256];

    static {
        final int[] table = hexDigitValues;

        // Example: hexDigitValue('f') = 15, hexDigitValue('G') = -1.
        Arrays.fill(table, -1);
        for (int i = 0; i < 10; ++i) {
            table['0' + i] = i;
        }
        for (int i = 0; i < 6; ++i) {
            table['a' + i] = 10 + i;
            table['A' + i] = 10 + i;
        }
    }

    /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
     */

    /**
     * Appends the given String to the builder, escaped as JSON String content.
     */
    public static void appendEscaped(final StringBuilder sb, final String rawString) {
        final int[] escCodes = JsonEscapes.getQuoteEscapeTable();
        final int limit = escCodes.length;

        for (int i = 0, end = rawString.length(); i < end; ++i) {
            char ch = rawString.charAt(i);
            // Checking the range first keeps chars above 127 from indexing past the table; 0 means
            // write the char as is.
            if (ch >= limit || escCodes[ch] == 0) {
                sb.append(ch);
                continue;
            }
            sb.append('\\');
            int escCode = escCodes[ch];
            if (escCode < 0) { // generic; 6 characters, \\u00xx
                sb.append('u');
                sb.append('0');
                sb.append('0');
                sb.append(JsonEscapes.toHexChar(ch >> 4));
                sb.append(JsonEscapes.toHexChar(ch & 0xF));
            } else { // "named", simple
                sb.append((char) escCode);
            }
        }
    }

    public static int hexDigitValue(int c) {
        // Masks to the low 8 bits, so any int indexes the table. Example: 0x141 -> 'A' -> 10.
        return hexDigitValues[c & 0xFF];
    }

    public static byte[] getUpperHexBytes(boolean uppercase) {
        // Returns a fresh copy; false selects the lowercase bytes.
        return (uppercase) ? upperHexBytes.clone() : lowerHexBytes.clone();
    }

    public static char toHexChar(int i) {
        // i must be 0-15; the output is always uppercase.
        return upperHexChars[i];
    }

    public static char[] getLowerHexChars(boolean uppercase) {
        return (uppercase) ? upperHexChars.clone() : lowerHexChars.clone();
    }

    // // // Getters

    public static int[] getQuoteEscapeTable() {
        // The shared array, not a copy; writes to it affect every user.
        return quoteEscapeTable;
    }

    /**
     * Returns the escape table for the given highest code to escape: the default
     * table for '"', otherwise a cached copy of it that also escapes that code.
     *
     * @param highestCodeToEscape Highest code to escape
     * @return Escape table to use
     */
    public static int[] getEscapeTableFor(int highestCodeToEscape)
    {
        // Quote is already escaped in the default table, so no copy is needed.
        if (highestCodeToEscape == '"') {
            return getQuoteEscapeTable();
        }
        // highestCodeToEscape must be 0-127, or the cache lookup fails with
        // ArrayIndexOutOfBoundsException.
        return EscapeTableCache.instance.getCachedEscapeTable(highestCodeToEscape);
    }

    public static int[] getWhitespaceTable() {
        return whitespaceTable;
    }

    public static int[] getEscapeTable() {
        return escapeTable;
    }

    public static int[] getIdentifierTable() {
        return identifierTable;
    }

    public static int[] getUtf8LengthTable() {
        return utf8LengthTable;
    }

    public static int[] getUnquotedNameTable() {
        return unquotedNameTable;
    }

    /**
     * Cache of escape tables derived from {@link #quoteEscapeTable}, one per code.
     */
    public static class EscapeTableCache {
        public final static EscapeTableCache instance = new EscapeTableCache();

        /**
         * One slot per 7-bit code, filled on first request.
         */
        public int[][] cache = new int[128][];

        public int[] getCachedEscapeTable(int highestCodeToEscape) {
            int[] result = cache[highestCodeToEscape];
            if (result == null) {
                result = Arrays.copyOf(quoteEscapeTable, 128);
                // Only this one code is added. A code that already has a named escape keeps it,
                // and all other codes keep their default entries.
                if (result[highestCodeToEscape] == 0) {
                    result[highestCodeToEscape] = -1;
                }
                cache[highestCodeToEscape] = result;
            }
            return result;
        }

    }
}
