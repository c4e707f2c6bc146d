package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Text stored one byte a character (ISO-8859-1).
 */
public final class TextDecoder {

    public static String decode(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
    }
}
