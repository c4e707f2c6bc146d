package unnamed;

import org.apache.http.protocol.HttpContext;

/**
 * Holds a HttpContext in a public field that can be replaced directly.
 */
public abstract class BaseRequestHolder {
    public HttpContext request;

    public BaseRequestHolder(HttpContext request) {
        this.request = request;
    }

    public HttpContext getRequest() {
        return this.request;
    }

}
