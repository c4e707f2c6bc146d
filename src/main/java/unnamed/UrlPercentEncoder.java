/*
 * Builds a 128-entry table of ASCII characters kept as they are, then maps a string by walking its
 * UTF-8 bytes: table hits are copied, a space may become '+', and every other byte becomes %XX in
 * upper-case hex.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes the UTF-8 bytes of every character that is neither a letter, a digit nor one of
 * the given safe characters; a space may be written as '+'.
 */
public class UrlPercentEncoder extends StringMapper {

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public final boolean[] safeOctets = new boolean[128];
    public final boolean plusForSpace;

    public UrlPercentEncoder(final String safeChars, final boolean plusForSpace) {
        // A safe space would be copied before the '+' check is reached, so the two options can't
        // both hold.
        if (plusForSpace && safeChars.indexOf(' ') != -1) {
            throw new IllegalArgumentException("plusForSpace cannot be specified when space is a 'safe' character");
        }
        // Letters and digits are always safe, whatever safeChars holds.
        for (char c = '0'; c <= '9'; c++) {
            this.safeOctets[c] = true;
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            this.safeOctets[c] = true;
            this.safeOctets[c + 'a' - 'A'] = true;
        }
        for (int i = 0; i < safeChars.length(); i++) {
            this.safeOctets[safeChars.charAt(i)] = true;
        }
        this.plusForSpace = plusForSpace;
    }

    @Override
    public String map(final String s) {
        final StringBuilder sb = new StringBuilder(s.length());
        for (final byte b : s.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns the bytes of multi-byte characters into 128..255 instead of negatives,
            // so they skip the table and are escaped; é, bytes C3 A9, becomes %C3%A9.
            final int c = b & 0xff;
            if (c < 128 && this.safeOctets[c]) {
                sb.append((char) c);
            } else if (c == ' ' && this.plusForSpace) {
                sb.append('+');
            } else {
                // c >> 4 picks the high nibble and c & 0xf the low one, so 0x2F gives %2F.
                sb.append('%').append(HEX_DIGITS[c >> 4]).append(HEX_DIGITS[c & 0xf]);
            }
        }
        return sb.toString();
    }
}
