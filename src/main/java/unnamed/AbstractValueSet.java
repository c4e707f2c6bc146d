package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of values kept in the order they were added.
 */
public abstract class AbstractValueSet<V> extends AbstractSet<V> {

    public final LinkedHashSet<V> values = new LinkedHashSet<V>();

    @Override
    public boolean add(V value) {
        return values.add(value);
    }

    @Override
    public Iterator<V> iterator() {
        return values.iterator();
    }

    @Override
    public int size() {
        return values.size();
    }
}
