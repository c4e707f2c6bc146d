/*
 * Holds one HTTP status line (protocol version, status code and reason phrase) behind the HttpCore
 * StatusLine interface, and prints it with HttpCore's standard line formatter.
 */
package unnamed;

import java.io.Serializable;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.util.Args;

public class HttpStatusLine2 implements StatusLine, Cloneable, Serializable {

    private static final long serialVersionUID = -2443303766890459269L;

    public final ProtocolVersion protocolVersion;
    public final int statusCode;
    public final String reasonPhrase;

    public HttpStatusLine2(final ProtocolVersion version, final int statusCode, final String reasonPhrase) {
        super();
        // Args rejects a null version and a negative code with IllegalArgumentException, while the
        // reason phrase may be null.
        this.protocolVersion = Args.notNull(version, "Version");
        this.statusCode = Args.notNegative(statusCode, "Status code");
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        // Prints version, code and phrase in order; HTTP/1.1, 200 and "OK" give HTTP/1.1 200 OK.
        return BasicLineFormatter.INSTANCE.formatStatusLine(null, this).toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the final fields are shared with the original.
        return super.clone();
    }

}
