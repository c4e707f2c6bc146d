package unnamed;

import java.util.Locale;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.ReasonPhraseCatalog;
import org.apache.http.StatusLine;
import org.apache.http.util.Args;

public class HttpStatusLine  extends HttpMessageBase implements HttpRequest{

    /** The status line of this response; rebuilt when {@code null}. */
    public StatusLine statusLine;

    /** The protocol version. */
    public ProtocolVersion protocolVersion;

    /** The status code. */
    public int statusCode;

    /** The reason phrase. */
    public String reasonPhrase;

    /** The headers for this response. */
    public HttpHeaders headers;

    /** The reason catalog to use. */
    public final ReasonPhraseCatalog reasonCatalog;

    public Locale locale;

    /**
     * Creates a response from elements of a status line.
     *
     * @param statusline  the status line with the response data
     * @param catalog     the reason phrase catalog, or {@code null} to disable
     *                    automatic reason phrase lookup
     * @param locale      the locale for looking up reason phrases, or
     *                    {@code null} for the system locale
     */
    public HttpStatusLine(
            final StatusLine statusline,
            final ReasonPhraseCatalog catalog,
            final Locale locale) {
        super();
        statusLine  = Args.notNull(statusline , "Status line");
        protocolVersion = statusline.getProtocolVersion();
        statusCode      = statusline.getStatusCode();
        reasonPhrase    = statusline.getReasonPhrase();
        reasonCatalog   = catalog;
        this.locale = locale;
    }

    @Override
    public StatusLine getStatusLine() {
        if (statusLine == null) {
            final ProtocolVersion ver = (protocolVersion != null)
                    ? protocolVersion
                    : HttpVersion.HTTP_1_1;
            final String reason = (reasonPhrase != null)
                    ? reasonPhrase
                    : formatReasonPhrase(statusCode);
            statusLine = new HttpStatusLine2(ver, statusCode, reason);
        }

        return statusLine;
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(HttpHeaders headers) {
        this.headers = headers;
    }
    /**
     * Obtains the reason phrase for a status code.
     * This default implementation invokes the currently set catalog.
     * If the catalog is {@code null}, there is no automatic reason lookup.
     *
     * @param statusCode    the status code for which to look up the reason
     *
     * @return  the reason phrase, or {@code null} if there is none
     */
    public String formatReasonPhrase(int statusCode) {
        return (reasonCatalog != null) ?
                reasonCatalog.getReason(statusCode,
                        (locale != null) ? locale : Locale.getDefault()) :
                null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getStatusLine());
        buffer.append(' ');
        buffer.append(headerGroup);
        if (headers != null) {
            buffer.append(' ');
            buffer.append(headers);
        }
        return buffer.toString();
    }
}
