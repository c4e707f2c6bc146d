/*
 * Carries an event's LOCATION text as a plain string field that the NameValueHolder accessors read
 * and write; setValue stores it as given.
 */
package unnamed;

/**
 * LOCATION: where an event takes place.
 */
public class LocationProperty extends NamedAttribute implements NameValueHolder {

    private static final long serialVersionUID = 1L;

    public String value;

    public LocationProperty() {
        super("LOCATION", DateDefaults.getInstance());
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final void setValue(String value) {
        this.value = value;
    }
}
