package unnamed;

import org.apache.http.StatusLine;

/**
 * An HTTP response as the parsers hand it on: its status line, its headers (from
 * {@link HttpMessage}) and its body.
 */
public interface HttpRequest extends HttpMessage {

    StatusLine getStatusLine();

    HttpHeaders getHeaders();

    void setHeaders(HttpHeaders headers);
}
