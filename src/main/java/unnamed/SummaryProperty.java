/*
 * Holds the text of a SUMMARY property in value; the final getValue and setValue read and write
 * that field directly.
 */
package unnamed;

/**
 * SUMMARY: the title of an event.
 */
public class SummaryProperty extends NamedAttribute implements NameValueHolder {

    private static final long serialVersionUID = 1L;

    public String value;

    public SummaryProperty() {
        super("SUMMARY", DateDefaults.getInstance());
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
