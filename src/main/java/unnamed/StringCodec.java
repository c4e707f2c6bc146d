/*
 * Static helpers that convert between String and byte arrays in a given charset, with UTF-8 and
 * US-ASCII shortcuts. Null input returns null instead of throwing.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Encodes strings to bytes and decodes bytes to strings with a given charset.
 *
 */

public class StringCodec {
    public static byte[] encode(final String str, final Charset charset) {
        return str == null ? null : str.getBytes(charset);
    }

    public static byte[] encodeUtf8(final String str) {
        return encode(str, StandardCharsets.UTF_8);
    }

    public static String decode(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    /**
     * Byte values above 127 decode to the charset's replacement character, as new String does.
     */
    public static String decodeAscii(final byte[] bytes) {
        return decode(bytes, StandardCharsets.US_ASCII);
    }

    public static String decodeUtf8(final byte[] bytes) {
        return decode(bytes, StandardCharsets.UTF_8);
    }
}
