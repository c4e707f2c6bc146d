/*
 * Models a named iCalendar component that holds its properties in a PropertyFactory. Equality and
 * the hash both combine the name with the properties, and toString wraps the properties' text
 * between BEGIN and END lines that end in CRLF.
 */
package unnamed;

import java.io.Serializable;

/**
 * An iCalendar component: BEGIN:NAME, its properties, END:NAME.
 */
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;
    public final PropertyFactory properties;

    public Component(String name) {
        // Starts the component with a fresh PropertyFactory.
        this(name, new PropertyFactory());
    }

    public Component(String name, PropertyFactory properties) {
        this.name = name;
        this.properties = properties;
    }

    public final String getName() {
        return name;
    }

    public final PropertyFactory getProperties() {
        return properties;
    }

    /** The first property of that name, or null. */
    public final NamedAttribute getProperty(String name) {
        return properties.getProperty(name);
    }

    public final PropertyFactory getPropertiesByName(String name) {
        return properties.getProperties(name);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Component)) {
            return false;
        }
        Component other = (Component) o;
        // Uses instanceof, so an instance of a subclass can compare equal to a Component with the
        // same content. A null name throws NullPointerException here.
        return name.equals(other.getName()) && properties.equals(other.getProperties());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal components always produce the same
        // hash.
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        // For example, the name "VEVENT" gives "BEGIN:VEVENT\r\n", then the properties' text, then
        // "END:VEVENT\r\n".
        return "BEGIN:" + name + "\r\n" + properties + "END:" + name + "\r\n";
    }
}
