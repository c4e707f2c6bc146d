/*
 * Holds the DESCRIPTION text in a public field that the getter and setter read and write directly,
 * with no check for null.
 */
package unnamed;

/**
 * DESCRIPTION: the full text describing an event.
 */
public class DescriptionProperty extends NamedAttribute implements NameValueHolder {

    private static final long serialVersionUID = 1L;

    public String value;

    public DescriptionProperty() {
        super("DESCRIPTION", DateDefaults.getInstance());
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
