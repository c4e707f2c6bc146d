/*
 * Maps an iCalendar parameter name to a Parameter object through one shared factory.
 * createParameter picks a dedicated class for nine known names and otherwise keeps the text in a
 * TextParameter under the upper-cased name.
 */
package unnamed;

/**
 * Creates the parameter object for a parameter name read from iCalendar text.
 */
public class ParameterFactory {

    public static final ParameterFactory INSTANCE = new ParameterFactory();

    public static ParameterFactory getFactory() {
        return INSTANCE;
    }

    public Parameter createParameter(String name, String value) {
        // Names match without case, so "rsvp" and "RSVP" give the same class.
        switch (name.toUpperCase()) {
            case "RSVP":
                return new RsvpProperty(value);
            case "VALUE":
                return new ValueTypes(value);
            case "ENCODING":
                return new Encoding(value);
            case "CUTYPE":
                return new CalendarUserType(value);
            case "FBTYPE":
                return new FreeBusyType(value);
            case "RANGE":
                return new RangeParameter(value);
            case "RELTYPE":
                return new RelationType(value);
            case "SENT-BY":
                return new SentByProperty(value);
            case "ABBREV":
                return new Abbreviation(value);
            default:
                // Because the name is upper-cased here, the stored name does not keep the case it
                // had in the text.
                return new TextParameter(name.toUpperCase(), value);
        }
    }

    /**
     * A parameter kept as its text (CN, ROLE, PARTSTAT, TZID, X- names ...).
     */
    public static class TextParameter extends Parameter {

        private static final long serialVersionUID = 1L;

        public final String value;

        public TextParameter(String name, String value) {
            // Every text parameter points back to the shared INSTANCE, whichever factory object
            // created it.
            super(name, INSTANCE);
            // The stored value is what ValueFormatter.format returns, not necessarily the raw
            // text.
            this.value = ValueFormatter.format(value);
        }

        @Override
        public String getValue() {
            return value;
        }
    }
}
