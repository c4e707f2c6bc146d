package unnamed;

import java.nio.charset.Charset;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

public class CharsetCodecFactory implements AuthSchemeProvider {

    public final Charset charset;

    /**
     * Creates a {@link CharsetCodecFactory} using the specified {@link java.nio.charset.Charset}.
     * @param charset The character encoding to use. May be null.
     */
    public CharsetCodecFactory(Charset charset)
    {
        super();
        this.charset = charset;
    }

    /**
     * Each call builds a new BasicScheme with the same charset, which may be null. The request is
     * not consulted.
     */
    @Override
    public AuthScheme create(HttpContext request) {
        return new BasicScheme(charset);
    }

    /**
     * Equivalent to passing a null charset.
     */
    public CharsetCodecFactory() {
        this(null);
    }

}
