package unnamed;

import java.util.ArrayList;

/**
 * The sub-components of a component or calendar, in order.
 */
public class ComponentList extends ArrayList<Component> {

    private static final long serialVersionUID = 1L;

    /** The first component of that name, or null. */
    public final Component getComponent(String name) {
        for (Component component : this) {
            if (component.getName().equalsIgnoreCase(name)) {
                return component;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        for (Component component : this) {
            b.append(component);
        }
        return b.toString();
    }
}
