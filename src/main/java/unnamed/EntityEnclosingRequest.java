package unnamed;

import org.apache.http.HttpEntity;

/**
 * A request that carries a body.
 */
public interface EntityEnclosingRequest {

    HttpEntity getHeaders();

    void setHeaders(HttpEntity entity);

    /**
     * Tells whether the request asked the server to answer 100 (Continue) before the body.
     */
    boolean expectsContinue();
}
