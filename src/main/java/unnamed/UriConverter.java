package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Calendar addresses and other URI values: text with characters a URI may not hold (a space in
 * a mailto name ...) is encoded when read and decoded when written.
 */
public final class UriConverter {

    public static URI toUri(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            int colon = value.indexOf(':');
            try {
                return colon > 0
                        ? new URI(value.substring(0, colon), value.substring(colon + 1), null)
                        : new URI(null, value, null);
            } catch (URISyntaxException e2) {
                throw new IllegalArgumentException("Invalid URI [" + value + "]", e2);
            }
        }
    }

    public static String fromUri(String value) {
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public static String toText(String value) {
        return fromUri(value);
    }
}
