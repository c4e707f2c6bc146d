/*
 * Describes an HTTP request by an abstract method, a URI, a protocol version and a request config,
 * and builds its request line from them. The request line and toString both read through the
 * getters, so the setters change what they produce.
 */
package unnamed;

import java.net.URI;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.Configurable;
import org.apache.http.params.HttpProtocolParams;

/**
 * Base class for requests built from a method, a URI and optional parameters.
 */
public abstract class BaseRequest extends CancellableOperation
        implements ConnectionSource, Configurable {

    public URI uri;
    public ProtocolVersion headers;
    public RequestConfig config;

    public abstract String getMethod();

    @Override
    public Descriptor getOffsetHelper() {
        final String method = getMethod();
        final ProtocolVersion params = getParameters();
        URI requestURI = getUri();
        String pathQuery = requestURI != null ? requestURI.toASCIIString() : null;
        String path = pathQuery != null && !pathQuery.isEmpty() ? pathQuery : "/";
        return new BasicRequestLine(method, path, params );
    }

    public void setHeaders(final ProtocolVersion headers) {
        this.headers = headers;
    }

    public void setUri(final URI uri) {
        this.uri = uri;
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public ProtocolVersion getParameters() {
        // An explicitly set version wins, and only a null field falls back to the version in the
        // inherited params.
        return this.headers != null ? this.headers : HttpProtocolParams.getVersion(getParams());
    }

    @Override
    public RequestConfig getConfig() {
        return this.config;
    }

    public void reset() {
        cancelAndReset();
    }

    @Override
    public String toString() {
        return getMethod() + " " + getUri() + " " + getParameters();
    }

    public void setConfig(final RequestConfig config) {
        this.config = config;
    }

}
