/*
 * Writes an HTTP request line such as "GET /index.html HTTP/1.1" into a character buffer, taking
 * the method, URI and protocol version from a Descriptor.
 */
package unnamed;

import org.apache.http.message.BasicLineFormatter;
import org.apache.http.util.CharArrayBuffer;

/**
 * Formats a request line: method, URI and protocol version, separated by single spaces.
 */
public class RequestLineFormatter {

    public static final RequestLineFormatter INSTANCE = new RequestLineFormatter();

    public CharArrayBuffer formatRequestLine(final CharArrayBuffer buffer, final Descriptor line) {
        final String method = line.getName();
        final String uri = line.getKey();
        // A supplied buffer is cleared and reused, and null gets a new 64-character buffer; the
        // buffer written to is returned.
        final CharArrayBuffer result = buffer != null ? buffer : new CharArrayBuffer(64);
        result.clear();
        result.append(method);
        result.append(' ');
        result.append(uri);
        result.append(' ');
        BasicLineFormatter.INSTANCE.appendProtocolVersion(result, line.getSettings());
        return result;
    }
}
