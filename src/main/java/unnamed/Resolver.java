/*
 * Parses header elements out of a character buffer from a cursor position, either one element or
 * all of them.
 */
package unnamed;

import org.apache.http.HeaderElement;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

public interface Resolver {
    HeaderElement resolve(CharArrayBuffer buffer, ParserCursor cursor);

    HeaderElement[] resolveAll(CharArrayBuffer buffer, ParserCursor cursor);
}
