package unnamed;

/**
 * RRULE: how an event repeats, kept as the rule text (FREQ=WEEKLY;BYDAY=MO ...).
 */
public class RecurrenceRuleProperty extends NamedAttribute {

    private static final long serialVersionUID = 1L;

    public String value;

    public RecurrenceRuleProperty() {
        super("RRULE", DateDefaults.getInstance());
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
