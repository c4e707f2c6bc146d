package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between strings and the octets of ASN.1 string types.
 */
public final class TextCodec {

    /**
     * One octet a character, as the 8-bit string types hold them.
     */
    public static byte[] toBytes(String string) {
        byte[] bytes = new byte[string.length()];
        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte) string.charAt(i);
        }
        return bytes;
    }

    public static String fromBytes(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i != chars.length; i++) {
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return new String(chars);
    }

    /**
     * UTF-8, as UTF8String holds it.
     */
    public static byte[] encode(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
