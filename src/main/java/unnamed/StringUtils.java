package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * String and byte helpers.
 */
public final class StringUtils {

    public static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Equal, with two nulls counting as equal. */
    public static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The bytes as "0x41 0x42 ", for logs. */
    public static String dumpBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append("0x").append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]).append(' ');
        }
        return sb.toString();
    }

    /** The bytes as text where they are printable ASCII, else as 0xNN, for logs. */
    public static String formatBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b > 31 && b < 127) {
                sb.append((char) b);
            } else {
                sb.append("0x").append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]).append(' ');
            }
        }
        return sb.toString();
    }

    /** The UTF-8 text of the bytes, "" for none. */
    public static String decodeBytes(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }
}
