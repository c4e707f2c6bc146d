/*
 * Immutable HTTP request line made of a method, a URI and a protocol version, all required at
 * construction. The Descriptor accessors map onto them: getName gives the method, getKey gives the
 * URI and getSettings gives the version. toString renders the line through the shared
 * RequestLineFormatter instance.
 */
package unnamed;

import java.io.Serializable;
import org.apache.http.ProtocolVersion;
import org.apache.http.util.Args;

public class BasicRequestLine implements Descriptor, Cloneable, Serializable {

    private static final long serialVersionUID = 2810581718468737193L;

    public final String method;
    public final String uri;
    public final ProtocolVersion protocolVersion;

    /**
     * All three parts are required, and each is passed to Args.notNull with its label.
     */
    public BasicRequestLine(final String method, final String uri, final ProtocolVersion protocolVersion) {
        super();
        this.method = Args.notNull(method, "Method");
        this.uri = Args.notNull(uri, "URI");
        this.protocolVersion = Args.notNull(protocolVersion, "Version");
    }


    @Override
    public String getName() {
        return this.method;
    }

    @Override
    public String getKey() {
        return this.uri;
    }

    @Override
    public ProtocolVersion getSettings() {
        return this.protocolVersion;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow clone, so the copy shares the same method, URI and version objects.
        return super.clone();
    }

    @Override
    public String toString() {
        // The formatter receives null as its first argument, and its result is turned into a
        // String.
        return RequestLineFormatter.INSTANCE.formatRequestLine(null, this).toString();
    }
}
