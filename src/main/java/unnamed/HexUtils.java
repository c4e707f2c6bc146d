package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class HexUtils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Turns the given long into a 16-digit upper-case hex string prefixed with "0x".
     *
     * @param longVal long to be transformed to a hex string
     * @return the hex string of the given long
     */
    public static String toHexString(long longVal) {
        // Capacity 18 is the 2 prefix characters plus 16 digits.
        final StringBuilder strBuilder = new StringBuilder(18);
        appendHex(strBuilder, longVal, 16, "0x");
        return strBuilder.toString();
    }


    /**
     * Appends the given long by the given width to the given string builder.
     *
     * @param sb    The string builder to append to.
     * @param value The value to convert to hex.
     * @param width The width of the final hex string.
     * @param preFix The prefix appended before the digits.
     */
    public static void appendHex(StringBuilder sb, long value, int width, String preFix) {
        sb.append(preFix);

        // Digits are filled from the right, 4 bits each. Only the low 4*width bits appear, and
        // shorter values are zero-padded. For example, 255 at width 4 gives "00FF".
        final char[] hexChars = new char[width];

        for (int i = width - 1; i >= 0; i--) {
            final int rawVal = (int) (value & 0xf);
            // Values 10..15 map to 'A'..'F', because 'A' - 10 + 10 is 'A'.
            final char hex = (char) ((rawVal < 10 ? '0' : 'A' - 10) + rawVal);
            hexChars[i] = hex;
            // This is an unsigned shift. For a width above 16, the extra digits are 0 even for
            // negative values.
            value >>>= 4;
        }
        sb.append(hexChars);
    }

}
