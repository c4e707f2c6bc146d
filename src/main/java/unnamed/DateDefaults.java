/*
 * Maps an iCalendar property name to a new property object. The name is upper-cased first, so case
 * in the input does not matter. Known names get their own class; any other name gets a
 * TextProperty that keeps its value as plain text. The single INSTANCE is passed to TextProperty
 * as its factory.
 */
package unnamed;

/**
 * Creates the property object for a property name read from iCalendar text.
 */
public class DateDefaults {

    public static final DateDefaults INSTANCE = new DateDefaults();

    public static DateDefaults getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a fresh object: "dtstart" gives a new DtStartProperty, and "X-FOO" gives a
     * TextProperty named "X-FOO". A null name throws NullPointerException at toUpperCase.
     */
    public NamedAttribute createProperty(String name) {
        switch (name.toUpperCase()) {
            case "DTSTART":
                return new DtStartProperty();
            case "DTEND":
                return new DtEndProperty();
            case "DTSTAMP":
                return new DateStampProperty();
            case "RDATE":
                return new RDateProperty();
            case "DURATION":
                return new DurationProperty();
            case "SUMMARY":
                return new SummaryProperty();
            case "LOCATION":
                return new LocationProperty();
            case "DESCRIPTION":
                return new DescriptionProperty();
            case "UID":
                return new UidProperty();
            case "ORGANIZER":
                return new OrganizerProperty();
            case "ATTENDEE":
                return new Attendee();
            case "RRULE":
                return new RecurrenceRuleProperty();
            case "X-MICROSOFT-CDO-ALLDAYEVENT":
                return new AllDayEventProperty();
            case "COMMENT":
                return new CommentItem();
            case "ATTACH":
                return new AttachProperty();
            case "FREEBUSY":
                return new FreeBusyProperty();
            case "RELATED-TO":
                return new RelatedToProperty();
            case "REPEAT":
                return new RepeatProperty();
            case "TZOFFSETFROM":
                return new UtcOffsetFromProperty();
            default:
                return new TextProperty(name.toUpperCase());
        }
    }

    /**
     * A property kept as the text of its value (TZID, TZOFFSETTO, STATUS, X- names ...).
     */
    public static class TextProperty extends NamedAttribute {

        private static final long serialVersionUID = 1L;

        /**
         * Null until setValue is called; getValue returns it as stored.
         */
        public String value;

        public TextProperty(String name) {
            super(name, INSTANCE);
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public void setValue(String value) {
            this.value = value;
        }
    }
}
