package unnamed;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public final class Base642 {

    /** Web-safe encodes with the URL alphabet and no padding. */
    public static String encode(byte[] bytes, boolean webSafe) {
        return webSafe
                ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
                : Base64.getEncoder().encodeToString(bytes);
    }
}
