package unnamed;

/**
 * A parsed iCalendar object: its root (VCALENDAR), its own properties and its components.
 */
public class ICalendar {

    public final PropertyName rootName;
    public final PropertyFactory properties = new PropertyFactory();
    public final ComponentList components = new ComponentList();

    public ICalendar(PropertyName rootName) {
        this.rootName = rootName;
    }

    public final PropertyName getRootName() {
        return rootName;
    }

    /** The first component of that name, or null. */
    public final Component getComponent(String name) {
        return components.getComponent(name);
    }

    @Override
    public String toString() {
        return "BEGIN:" + rootName + "\r\n" + properties + components + "END:" + rootName + "\r\n";
    }
}
