package unnamed;

import java.net.URI;

/**
 * The SENT-BY parameter: the calendar user acting on behalf of the
 * original property owner.
 */
public class SentByProperty extends Parameter {

    private static final long serialVersionUID = -1169413145174029391L;

    public URI uri;

    public SentByProperty(URI uri) {
        super("SENT-BY", ParameterFactory.getFactory());
        this.uri = uri;
    }

    /**
     * @param value
     *            The escaped URI value.
     */
    public SentByProperty(String value) {
        // The value is unescaped before URI parsing; getValue escapes it again on the way out.
        this(UriConverter.toUri(ValueFormatter.unescape(value)));
    }

    /**
     * @return Returns the URI.
     */
    public final URI getUri() {
        return uri;
    }

    /**
     * @return Returns the URI as an escaped string.
     */
    @Override
    public final String getValue() {
        return UriConverter.fromUri(ValueFormatter.escape(getUri()));
    }
}
