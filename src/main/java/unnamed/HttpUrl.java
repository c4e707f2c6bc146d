/*
 * Mutable HTTP URL model built on DataMap, whose entries serve as the query parameters.
 * Constructors split a string or URL into a lowercased scheme, host, port, decoded path segments,
 * decoded fragment and decoded user info. QueryStringParser parses the query into the map.
 * buildString reassembles everything with per-part encoding, and toString, equals, hashCode, toUrl
 * and resolve all derive from it, so changing a field or map entry changes their results.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUrl
    extends DataMap
{
    /**
     * The characters listed here are left as they are when the fragment is encoded.
     */
    public static final StringMapper FRAGMENT_ENCODER = new UrlPercentEncoder("=&-_.!~*'()@:$,;/?:", false);
    public List<String> pathSegments;
    /**
     * -1 means no explicit port: buildBase then omits it, and the no-arg constructor starts from
     * it.
     */
    public int port;
    public String fragment;
    public String username;
    public String scheme;
    public String host;

    @Override
	public HttpUrl set(final String name, final Object value)
    {
        return (HttpUrl) super.set(name, value);
    }

    public void setPath(final String requestPath)
    {
        pathSegments = splitPath(requestPath);
    }

    /**
     * A malformed string surfaces as IllegalArgumentException from parseUrl.
     */
    public HttpUrl(final String url)
    {
        this(parseUrl(url));
    }

    public HttpUrl(final URL url)
    {
        this(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), url.getRef(), url.getQuery(), url.getUserInfo());
    }

    public HttpUrl(final String protocol, final String authority, final int port, final String path, final String fragment, final String query,
        final String externalUserInfo)
    {
        this.scheme = protocol.toLowerCase();
        this.host = authority;
        this.port = port;
        this.pathSegments = splitPath(path);
        this.fragment = fragment != null ? UriCodec.decode(fragment) : null;
        if (query != null) {
            // Query pairs go straight into this object's map rather than into a separate field.
            QueryStringParser.parse(query, this);
        }
        this.username = externalUserInfo != null ? UriCodec.decode(externalUserInfo) : null;
    }

    public static URL parseUrl(final String url)
    {
        try {
            return new URL(url);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns null for a null or empty path. Otherwise it splits at every '/' and keeps empty
     * segments, then decodes each one. Trace for "/a//b": indices 0, 2 and 3 yield "", "a" and "",
     * then no slash remains and the tail yields "b". A trailing slash yields a final "".
     */
    public static List<String> splitPath(final String path)
    {
        if (path == null || path.length() == 0) {
            return null;
        }
        final List<String> pathSegments = new ArrayList<String>();
        int i = 0;
        boolean b = true;
        while (b) {
            final int index = path.indexOf('/', i);
            b = (index != -1);
            final String substring = b ? path.substring(i, index) : path.substring(i);
            pathSegments.add(UriCodec.decode(substring));
            i = index + 1;
        }
        return pathSegments;
    }

    public final URL toUrl()
    {
        return parseUrl(this.buildString());
    }

    /**
     * The string s is resolved against the URL built from the current fields. A malformed result
     * becomes IllegalArgumentException.
     */
    public final URL resolve(final String s)
    {
        try {
            final URL url = this.toUrl();
            return new URL(url, s);
        }
        catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
	public boolean equals(final Object o)
    {
        boolean equal;
        if (this == o) {
            equal = true;
        }
        else {
            // Requires equal DataMap content and the same built string. For an HttpUrl,
            // o.toString() is its buildString.
            if (super.equals(o) && o instanceof HttpUrl) {
                equal = this.buildString().equals(o.toString());
            }
            else {
                equal = false;
            }
        }
        return equal;
    }

    @Override
	public int hashCode()
    {
        return this.buildString().hashCode();
    }

    /**
     * Joins segments with '/' and writes nothing for empty ones, so ["", "a", "", "b"] becomes
     * "/a//b" and round-trips splitPath. A leading slash appears only through a leading empty
     * segment.
     */
    public final void appendPath(final StringBuilder builder)
    {
        for (int size = this.pathSegments.size(), i = 0; i < size; ++i) {
            final String s = this.pathSegments.get(i);
            if (i != 0) {
                builder.append('/');
            }
            if (s.length() != 0) {
                builder.append(UriCodec.encodePathSegment(s));
            }
        }
    }

    /**
     * Entries with null values are skipped. A Collection value repeats the encoded key once per
     * item. b stays true until the first parameter has written '?'.
     */
    public static void appendQueryParameters(final Set<Map.Entry<String, Object>> set, final StringBuilder builder)
    {
        boolean b = true;
        for (final Map.Entry<String, Object> entry : set) {
            final Object value = entry.getValue();
            if (value != null) {
                final String e = UriCodec.encodeQueryComponent(entry.getKey());
                if (value instanceof Collection) {
                    for (final Object item : (Collection<?>) value) {
                        b = appendQueryParameter(b, builder, e, item);
                    }
                    continue;
                }
                b = appendQueryParameter(b, builder, e, value);
            }
        }
    }

    /**
     * Returns the updated first-parameter flag for the caller to pass back in. An item that
     * encodes to empty writes the bare key: a="" then b=1 gives "?a&b=1".
     */
    public static boolean appendQueryParameter(boolean b, final StringBuilder builder, final String s, final Object o) {
        if (b) {
            builder.append('?');
            b = false;
        }
        else {
            builder.append('&');
        }
        builder.append(s);
        final String e = UriCodec.encodeQueryComponent(o.toString());
        if (e.length() != 0) {
            builder.append('=');
            builder.append(e);
        }
        return b;
    }

    public final String buildString() {
        return this.buildBase() + this.buildQueryAndFragment();
    }

    public final String buildBase() {
        final StringBuilder builder = new StringBuilder();
        builder.append(Checks2.checkNotNull(this.scheme));
        builder.append("://");
        if (this.username != null) {
            builder.append(UriCodec.encodeUserInfo(this.username));
            builder.append('@');
        }
        builder.append(Checks2.checkNotNull(this.host));
        if (this.port != -1) {
            builder.append(':');
            builder.append(this.port);
        }
        return builder.toString();
    }

    public final String buildQueryAndFragment() {
        final StringBuilder builder = new StringBuilder();
        if (this.pathSegments != null) {
            this.appendPath(builder);
        }
        appendQueryParameters(this.entrySet(), builder);
        if (this.fragment != null) {
            builder.append('#');
            builder.append(FRAGMENT_ENCODER.map(this.fragment));
        }
        return builder.toString();
    }

    public HttpUrl() {
        this.port = -1;
    }

    @Override
	public HttpUrl clone() {
        // The segment list is copied so the clone and the original do not share it.
        final HttpUrl httpUrl = (HttpUrl)super.clone();
        if (this.pathSegments != null) {
            httpUrl.pathSegments = new ArrayList<String>(this.pathSegments);
        }
        return httpUrl;
    }

    public String getFragment() {
        return this.fragment;
    }

    @Override
    public String toString() {
        return this.buildString();
    }

}
