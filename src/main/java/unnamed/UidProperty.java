/*
 * Holds an event's UID as a named attribute whose value is a plain string, read and written
 * through getValue and setValue.
 */
package unnamed;

/**
 * UID: the identifier an event keeps across updates.
 */
public class UidProperty extends NamedAttribute implements NameValueHolder {

    private static final long serialVersionUID = 1L;

    public String value;

    public UidProperty() {
        // The name is fixed as "UID"; the value stays null until setValue is called.
        super("UID", DateDefaults.getInstance());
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
