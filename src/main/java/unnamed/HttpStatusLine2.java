package unnamed;

import java.io.Serializable;

public class HttpStatusLine2 implements StatusLineType, Cloneable, Serializable {

    private static final long serialVersionUID = -2443303766890459269L;

    public final HttpParameters protocolVersion;
    public final int statusCode;
    public final String reasonPhrase;

    /**
     * Rejects a null version and a negative status code. reasonPhrase may be null.
     */
    public HttpStatusLine2(final HttpParameters version, final int statusCode, final String reasonPhrase) {
        super();
        this.protocolVersion = Args.notNull(version, "Version");
        this.statusCode = Args.notNegative(statusCode, "Status code");
        this.reasonPhrase = reasonPhrase;
    }

    @Override
    public HttpParameters getProtocolVersion() {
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
        return StatusLineFormatter.INSTANCE.formatStatusLine(null, this).toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
