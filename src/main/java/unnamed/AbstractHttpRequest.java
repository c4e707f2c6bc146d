/*
 * Keeps an entity on top of the base request and reports whether the request asks for a
 * 100-continue handshake. When an entity is set, clone passes it through CloneUtils.cloneObject
 * instead of keeping the same reference.
 */
package unnamed;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.utils.CloneUtils;

/**
 * Abstract client HttpRequest.
 */
public abstract class AbstractHttpRequest extends BaseRequest implements EntityEnclosingRequest {
    public HttpEntity headers2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractHttpRequest res = (AbstractHttpRequest) super.clone();
        HttpEntity headers = this.headers2;
        // A null entity is left as it is in the copy.
        if (headers != null) {
            res.headers2 = CloneUtils.cloneObject(headers);
        }
        return res;
    }

    @Override
    public HttpEntity getHeaders() {
        return this.headers2;
    }

    @Override
    public void setHeaders(HttpEntity headers) {
        this.headers2 = headers;
    }

    @Override
    public boolean expectsContinue() {
        Header h = getFirstHeader("Expect");
        // Case is ignored, so "100-Continue" also counts. Only the first Expect header is
        // examined.
        return h != null && "100-continue".equalsIgnoreCase(h.getValue());
    }
}
