package unnamed;

/**
 * To specify whether there is an expectation of a favor of a reply from the
 * calendar user. RSVP is used to specify whether there is an expectation of a
 * reply, which affects scheduling.
 */
public class RsvpProperty extends Parameter {

    private static final long serialVersionUID = -5381653882942018012L;

    public Boolean value;

    public RsvpProperty(final Boolean aValue) {
        super("RSVP", ParameterFactory.getFactory());
        value = aValue;
    }

    public RsvpProperty(final String aValue) {
        // Boolean.valueOf yields true only for "true" in any case. Any other text, null included,
        // gives false.
        this(Boolean.valueOf(aValue));
    }

    @Override
    public final String getValue() {
        // Output is always upper case, whatever the case of the input.
        if (value) {
            return "TRUE";
        }
        return "FALSE";
    }

    public final Boolean getBooleanValue() {
        return value;
    }

    public static final RsvpProperty TRUE = new RsvpProperty("TRUE");

    public static final RsvpProperty FALSE = new RsvpProperty("FALSE");

}
