package unnamed;

import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Defines an iCalendar &quot;VEVENT&quot; component.
 * 
 */
public class VEvent extends Component {
    private static final long serialVersionUID = 2547948989200697335L;

    public final ComponentList getComponents() {
        return this.components;
    }

    /**
     * Gets the <em>dateTimeStamp</em> property. Note that this property is
     * added to the event by the no-argument constructor.
     * 
     * @return the property, null if it does not exist
     * @see #getUid()
     */
    public final DateStampProperty getDateTimeStamp() {
        return (DateStampProperty) getProperty("DTSTAMP");
    }

    /**
     * Child components are compared only when the other object is also a VEvent; otherwise the
     * Component equality check alone decides.
     */
    public boolean equals(final Object o) {
        if (o instanceof VEvent) {
            return super.equals(o)
                    && ObjectHelper.equal(this.components, ((VEvent) o).getComponents());
        }
        return super.equals(o);
    }

    /**
     * Gets the <em>description</em> property.
     * 
     * @return the property, null if it does not exist
     */
    public final DescriptionProperty getDescriptionProperty() {
        return (DescriptionProperty) getProperty("DESCRIPTION");
    }

    public int hashCode() {
        // Name, properties and components are hashed, so this matches the fields equals compares
        // for two VEvents.
        final HashCodeBuilder hcb = new HashCodeBuilder();
        return hcb.append(getName()).append(getProperties()).append(
                getComponents()).toHashCode();
    }

    /**
     * Gets the <em>duration</em> property.
     * 
     * @return the property, null if it does not exist
     * @see #getEnd()
     */
    public final DurationProperty getDurationProperty() {
        return (DurationProperty) getProperty("DURATION");
    }

    /**
     * Gets the <em>end</em> property.
     * 
     * @return the property, null if it does not exist
     * @see #getStart()
     */
    public final DtEndProperty getEnd() {
      return getEndCalculated(true);
  }

    /**
     * <p>
     * Gets the <em>end</em> property. If the property does not exist but the
     * <em>start</em> property does, the end date/time is derived from the
     * start date/time and the duration (or a default duration).
     * </p>
     * 
     * @param derived
     *            {@code true} if a derived end date/time should be calculated.
     * @return the property, {@code null} if it does not exist (or cannot be
     *         calculated)
     */
    public final DtEndProperty getEndCalculated(final boolean derived) {
        // Without DTEND, an end is derived only when derived is true and DTSTART exists; otherwise
        // this returns null.
        DtEndProperty end = (DtEndProperty) getProperty("DTEND");
        if ((end == null) && derived && (getStart() != null)) {
            final DtStartProperty dtstart = getStart();
            final DurationProperty duration;
            // An explicit DURATION always takes precedence over the defaults below.
            if (getDurationProperty() != null) {
                duration = getDurationProperty();
            }
            else if (dtstart.getDate() instanceof ParameterizedProperty) {
                // events with a time default to 0 seconds
                duration = new DurationProperty(new DurationValue(0, 0, 0, 0));
            }
            else {
                // all other events default to 1 day
                duration = new DurationProperty(new DurationValue(1, 0, 0, 0));
            }
            // The end takes DTSTART's VALUE type, so a date-only start on day D gives a date-only
            // end on D+1. A date-time start with no duration gives an end equal to the start.
            end = new DtEndProperty(DateHelper.toType(duration.getDuration().addTo(dtstart.getDate()),
                    (ValueTypes) dtstart.getParameter("VALUE")));
            // The UTC flag is copied from the start so the derived end is read in the same frame.
            if (dtstart.isUtc()) {
                end.setUtc(true);
            }
        }
        // A derived end is never added to the properties, so it is recomputed on every call.
        return end;
    }

    /**
     * Gets the <em>location</em> property.
     * 
     * @return the property, null if it does not exist
     */
    public final LocationProperty getLocation() {
        return (LocationProperty) getProperty("LOCATION");
    }

    /**
     * Gets the <em>organizer</em> property.
     * 
     * @return the property, null if it does not exist
     */
    public final OrganizerProperty getOrganizer() {
        return (OrganizerProperty) getProperty("ORGANIZER");
    }

    /**
     * Gets the <em>start</em> property.
     * 
     * @return the property, null if it does not exist
     * @see #getEnd()
     */
    public final DtStartProperty getStart() {
        return (DtStartProperty) getProperty("DTSTART");
    }

    /**
     * Gets the <em>summary</em> property.
     * 
     * @return the property, null if it does not exist
     */
    public final SummaryProperty getSummary() {
        return (SummaryProperty) getProperty("SUMMARY");
    }

    /**
     * Gets the <em>uid</em> property.
     * 
     * @return the property, null if it does not exist
     */
    public final UidProperty getUid() {
        return (UidProperty) getProperty("UID");
    }

    /**
     * Lines end with CR LF as iCalendar requires. The output is BEGIN:VEVENT, then the properties
     * and nested components, then END:VEVENT.
     */
    public final String toString() {
        return new StringBuffer().append(
                "BEGIN").append(':').append(getName())
                .append("\r\n").append(getProperties())
                .append(getComponents()).append("END").append(':').append(
                        getName()).append("\r\n")
                .toString();
    }

    /**
     * These inner classes are non-static, so each instance holds a reference to its VEvent.
     */
    public class Sequence implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Contact2 implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Attachment2 implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Comment implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Geo implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Priority2 implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Status2 implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public class Description implements PropertyFactory2 {
        private static final long serialVersionUID = 1L;
    }

    public ComponentList components;

    /**
     * Both constructors register the same eight property factories, keyed by property name.
     */
    public final Map factories = new HashMap();

    /**
     * Only this constructor adds DTSTAMP, so getDateTimeStamp can return null for events built
     * with a factory.
     */
    public VEvent() {
        super("VEVENT");
        this.factories.put(PropertyName.CONTACT,
                new Contact2());
        this.factories.put(PropertyName.ATTACH, new Attachment2());
        this.factories.put(PropertyName.COMMENT,
                new Comment());
        this.factories.put(PropertyName.DESCRIPTION,
                new Description());
        this.factories.put(PropertyName.PRIORITY,
                new Priority2());
        this.factories.put(PropertyName.SEQUENCE,
                new Sequence());
        this.factories.put(PropertyName.STATUS,
                new Status2());
        this.factories.put(PropertyName.GEO, new Geo());
        this.components = new ComponentList();

        getProperties().add(new DateStampProperty());

    }

    /**
     * Unlike the no-argument constructor, this one adds no DTSTAMP property.
     */
    public VEvent(final PropertyFactory factory) {
        super("VEVENT", factory);
        this.factories.put(PropertyName.CONTACT,
                new Contact2());
        this.factories.put(PropertyName.ATTACH, new Attachment2());
        this.factories.put(PropertyName.COMMENT,
                new Comment());
        this.factories.put(PropertyName.DESCRIPTION,
                new Description());
        this.factories.put(PropertyName.PRIORITY,
                new Priority2());
        this.factories.put(PropertyName.SEQUENCE,
                new Sequence());
        this.factories.put(PropertyName.STATUS,
                new Status2());
        this.factories.put(PropertyName.GEO, new Geo());
        this.components = new ComponentList();
    }
}
