package unnamed;

import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

/**
 * Creates the response object for a parsed status line.
 */
public interface ResponseFactory {

    HttpRequest newResponse(StatusLine statusline, HttpContext context);
}
