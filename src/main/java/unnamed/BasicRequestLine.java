package unnamed;

import java.io.Serializable;

public class BasicRequestLine implements Descriptor, Cloneable, Serializable {

    private static final long serialVersionUID = 2810581718468737193L;

    public final String method;
    public final String uri;
    public final HttpParameters protocolVersion;

    /**
     * All three parts are required, and each is passed to ArgumentChecks.notNull with its label.
     */
    public BasicRequestLine(final String method, final String uri, final HttpParameters protocolVersion) {
        super();
        this.method = ArgumentChecks.notNull(method, "Method");
        this.uri = ArgumentChecks.notNull(uri, "URI");
        this.protocolVersion = ArgumentChecks.notNull(protocolVersion, "Version");
    }


    /**
     * getName, getKey and getSettings return the method, the URI and the protocol version.
     */
    @Override
    public String getName() {
        return this.method;
    }

    @Override
    public String getKey() {
        return this.uri;
    }

    @Override
    public HttpParameters getSettings() {
        return this.protocolVersion;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // All fields are final, so a shallow copy shares them.
        return super.clone();
    }

    @Override
    public String toString() {
        // Formats a new string on each call through the shared formatter.
        return RequestLineFormatter.INSTANCE.formatRequestLine(null, this).toString();
    }
}
