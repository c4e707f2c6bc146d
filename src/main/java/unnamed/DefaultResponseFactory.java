/*
 * Builds responses from a status line, one shared English reason-phrase catalog and the JVM's
 * default locale, read at each call rather than when the factory is made.
 */
package unnamed;

import java.util.Locale;

import org.apache.http.ReasonPhraseCatalog;
import org.apache.http.StatusLine;
import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.http.protocol.HttpContext;

/**
 * Creates {@link HttpStatusLine} responses with English reason phrases.
 */
public class DefaultResponseFactory implements ResponseFactory {

    /**
     * A shared instance; the factory holds no per-call state.
     */
    public static final DefaultResponseFactory INSTANCE = new DefaultResponseFactory();

    public final ReasonPhraseCatalog reasonCatalog;

    public DefaultResponseFactory() {
        this.reasonCatalog = EnglishReasonPhraseCatalog.INSTANCE;
    }

    @Override
    public HttpRequest newResponse(final StatusLine statusline, final HttpContext context) {
        return new HttpStatusLine(statusline, this.reasonCatalog, Locale.getDefault());
    }
}
