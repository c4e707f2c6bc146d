package unnamed;

import java.util.TimeZone;

/**
 * A property whose value is a DATE or DATE-TIME (DTSTART, DTEND, DTSTAMP ...). A DATE-TIME with a
 * TZID is read in that zone; setUtc(true) writes the same instant in UTC.
 */
public abstract class PropertyBase extends NamedAttribute {

    private static final long serialVersionUID = 1L;

    public Property date;
    public ParameterSink timeZone;

    public PropertyBase(String name, DateDefaults factory) {
        super(name, factory);
    }

    public final Property getDate() {
        return date;
    }

    public final void setDate(Property date) {
        this.date = date;
        if (date instanceof ParameterizedProperty && timeZone != null) {
            ((ParameterizedProperty) date).setTimeZone(timeZone);
        }
    }

    @Override
    public String getValue() {
        return date != null ? date.toString() : "";
    }

    @Override
    public void setValue(String value) {
        if (ValueTypes.DATE.equals(getParameter("VALUE"))) {
            date = new Property(value);
        } else {
            date = new ParameterizedProperty(value, timeZone);
        }
    }

    /** Sets the zone the DATE-TIME value is written in (the TZID's zone). */
    public void applyParameters(ParameterSink sink) {
        this.timeZone = sink;
        if (date instanceof ParameterizedProperty) {
            ((ParameterizedProperty) date).setTimeZone(sink);
        }
    }

    public final void setUtc(boolean utc) {
        if (date instanceof ParameterizedProperty) {
            ((ParameterizedProperty) date).setQuoted(utc);
        }
        if (utc) {
            parameters.remove(getParameter("TZID"));
        }
    }

    public final boolean isUtc() {
        return date instanceof ParameterizedProperty && ((ParameterizedProperty) date).isUtc();
    }

    /** The zone named by the property's TZID, kept after setUtc. */
    public final TimeZone getTimeZone() {
        return timeZone;
    }
}
