package unnamed;

import java.util.ArrayList;

/**
 * The properties of a component, in the order they were added.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PropertyFactory extends ArrayList {

    private static final long serialVersionUID = 1L;

    /** The first property of that name, or null. */
    public final NamedAttribute getProperty(String name) {
        for (Object o : this) {
            NamedAttribute property = (NamedAttribute) o;
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    /** Every property of that name. */
    public final PropertyFactory getProperties(String name) {
        PropertyFactory list = new PropertyFactory();
        for (Object o : this) {
            NamedAttribute property = (NamedAttribute) o;
            if (property.getName().equalsIgnoreCase(name)) {
                list.add(property);
            }
        }
        return list;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        for (Object property : this) {
            b.append(property);
        }
        return b.toString();
    }
}
