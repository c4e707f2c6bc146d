/*
 * Holds a DTEND value, set through setDate when built from a date.
 */
package unnamed;

/**
 * DTEND: when an event ends.
 */
public class DtEndProperty extends PropertyBase {

    private static final long serialVersionUID = 1L;

    public DtEndProperty() {
        super("DTEND", DateDefaults.getInstance());
    }

    public DtEndProperty(Property date) {
        this();
        setDate(date);
        // Dates that are not ParameterizedProperty get DATE added to the parameters.
        if (!(date instanceof ParameterizedProperty)) {
            parameters.add(ValueTypes.DATE);
        }
    }
}
