package unnamed;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p/>
 *
 * Base class for a single iCal component. This component can represent an Event,
 * Alarm and so on.
 * <br><br>Each iCal is identified by:
 * <ul><li>Name</li><li>List of {@link PropertyFactory}</li></ul>
 * A Component is written as: <br>
 * <code>BEGIN:&lt;componentName&gt;</code><br>
 * <code>&lt;list of properties and Attributes&gt;</code><br>
 * <code>END:&lt;componentName&gt;</code>
 */
public abstract class VComponent
        implements Serializable {

    /**
     * Changing this breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 4943193483665822201L;
    public String name;
    public PropertyFactory properties;

    public VComponent(String name) {
        // A fresh PropertyFactory means properties is never null via this constructor.
        this(name, new PropertyFactory());
    }

    public final PropertyFactory getProperties() {
        return properties;
    }

    /**
     * Get the property by name.
     *
     * @return property with the specified name.
     */
    public final PropertyFactory getProperty(String name) {
        return getProperties().getProperties(name);
    }

    /**
     * Get the parameter by name
     *
     * @return parameter with the specified name
     */
    public final NamedAttribute getParameter(String name) {
        return getProperties().getProperty(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VComponent) {
            VComponent comp = (VComponent) obj;
            return new EqualsBuilder().
                    append(getName(), comp.getName()).
                    append(getProperties(), comp.getProperties()).isEquals();
        }
        else {
            // obj is not a VComponent here, so Object.equals returns false for it, including for
            // null.
            return super.equals(obj);
        }
    }

    /**
     * Get the component name.
     */
    public final String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal components get equal hashes.
        return new HashCodeBuilder().
                append(getName()).append(getProperties()).toHashCode();
    }


    public VComponent(String name, PropertyFactory props) {
        this.name = name;
        this.properties = props;
    }


    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();
        // Each delimiter line ends in CRLF, as iCalendar text requires; the property block is
        // inserted between them through its own toString.
        ret.append("BEGIN").append(':').append(getName()).append("\r\n");
        ret.append(getProperties());
        ret.append("END").append(':').append(getName()).append("\r\n");
        return ret.toString();
    }


}
