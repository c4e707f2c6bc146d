package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes.
 */
public final class TextUtil {

    /** The UTF-8 bytes of the text. */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
