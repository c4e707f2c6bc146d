/*
 * A DURATION property holding a DurationValue, whose text form is read and written through
 * getValue and setValue.
 */
package unnamed;

/**
 * DURATION: how long an event lasts.
 */
public class DurationProperty extends NamedAttribute {

    private static final long serialVersionUID = 1L;

    public DurationValue duration;

    public DurationProperty() {
        super("DURATION", DateDefaults.getInstance());
    }

    public DurationProperty(DurationValue duration) {
        this();
        this.duration = duration;
    }

    public final DurationValue getDuration() {
        return duration;
    }

    @Override
    public final String getValue() {
        // null while no duration has been set.
        return duration != null ? duration.toString() : null;
    }

    @Override
    public final void setValue(String value) {
        // DurationValue does the parsing and throws IllegalArgumentException on text that does not
        // match its format.
        this.duration = new DurationValue(value);
    }
}
