/*
 * Keeps one shared percent encoder per URL part, each leaving letters, digits and its own
 * punctuation literal and writing a space as %20, and decodes with form decoding in UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Encodes the parts of a URL (path segments, query components, user info) and decodes them.
 */
public final class UriCodec {

    /**
     * The slash is not in this set, so encodePathSegment("a/b") gives "a%2Fb" while the query
     * encoder would keep it.
     */
    public static final UrlPercentEncoder PATH_ENCODER = new UrlPercentEncoder("-_.!~*'()@:$&=+,;", false);
    public static final UrlPercentEncoder QUERY_ENCODER = new UrlPercentEncoder("-_.!~*'()@:$,;/?:", false);
    public static final UrlPercentEncoder USER_INFO_ENCODER = new UrlPercentEncoder("-_.!~*'():$&=+,;", false);

    public static String decode(final String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the platform, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    public static String encodePathSegment(final String s) {
        return PATH_ENCODER.map(s);
    }

    public static String encodeQueryComponent(final String s) {
        return QUERY_ENCODER.map(s);
    }

    public static String encodeUserInfo(final String s) {
        return USER_INFO_ENCODER.map(s);
    }
}
