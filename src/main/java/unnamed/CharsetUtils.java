/*
 * Converts between strings and byte arrays in a named charset. A null input passes through as
 * null, and an unknown charset name becomes an unchecked IllegalStateException instead of the
 * checked UnsupportedEncodingException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class CharsetUtils {
    public static byte[] getBytes(String string, String charsetName) {
        if (string == null) {
            return null;
        }
        try {
            return string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw unsupportedEncoding(charsetName, e);
        }
    }

    public static byte[] getUtf8Bytes(String string) {
        return getBytes(string, "UTF-8");
    }

    /**
     * The exception is returned rather than thrown, so callers can write throw
     * unsupportedEncoding(...) and the compiler sees that branch end. The message joins the
     * charset name and the caught exception's text.
     */
    public static IllegalStateException unsupportedEncoding(String charsetName, UnsupportedEncodingException unsupportedEncodingException) {
        return new IllegalStateException(charsetName + ": " + unsupportedEncodingException);
    }

    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw unsupportedEncoding(charsetName, e);
        }
    }

    public static String newUtf8String(byte[] bytes) {
        return newString(bytes, "UTF-8");
    }
}
