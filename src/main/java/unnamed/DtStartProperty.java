package unnamed;

/**
 * This class models the "DTSTART" property.
 */
public class DtStartProperty extends PropertyBase {

    private static final long serialVersionUID = -5707097476081111815L;

    /**
     * Default Constructor
     */
    public DtStartProperty() {
        // The name is always DTSTART, with the value from DateDefaults.
        super("DTSTART", DateDefaults.getInstance());
    }
}
