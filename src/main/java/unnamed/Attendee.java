package unnamed;

import java.net.URI;

/**
 * ATTENDEE: one invited participant, as a calendar address (mailto:...) with CN, RSVP ... parameters.
 */
public class Attendee extends NamedAttribute {

    private static final long serialVersionUID = 1L;

    public URI uri;

    public Attendee() {
        super("ATTENDEE", DateDefaults.getInstance());
    }

    public final URI getUri() {
        return uri;
    }

    @Override
    public final String getValue() {
        return uri != null ? UriConverter.fromUri(ValueFormatter.escape(uri)) : null;
    }

    @Override
    public final void setValue(String value) {
        this.uri = UriConverter.toUri(value);
    }
}
