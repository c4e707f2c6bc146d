package unnamed;

import java.nio.charset.Charset;

/**
 * UTF-8/UTF-16LE encoding utilities.
 */
public final class Utf8Utf16Codec {

    /**
     * The UTF-8 Charset.
     */
    public static final Charset UTF8 = Charset.forName("utf-8");

    /**
     * The UTF-16LE Charset.
     */
    public static final Charset UTF16LE = Charset.forName("utf-16le");


    /**
     * Decode an UTF-16LE-encoding byte sequence into a string.
     */
    public static String decodeUtf16(byte[] buf, int off, int len) {
        // Malformed or truncated input, such as an odd len, is decoded with U+FFFD replacement
        // characters instead of throwing.
        return new String(buf, off, len, UTF16LE);
    }

    /**
     * Decode a UTF-8-encoding byte sequence into a string.
     */
    public static String decodeUtf8(byte[] buf, int off, int len) {
        return new String(buf, off, len, UTF8);
    }


    /**
     * Encode a string into a UTF-16LE-encoding byte sequence.
     */
    public static byte[] encodeUtf16(String s) {
        // Little-endian with no byte order mark, so "A" becomes the two bytes 0x41 0x00.
        return s.getBytes(UTF16LE);
    }

    /**
     * Encode a string into a UTF-8-encoding byte sequence.
     */
    public static byte[] encodeUtf8(String s) {
        return s.getBytes(UTF8);
    }
}
