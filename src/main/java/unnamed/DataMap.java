/*
 * A map of names to values that keeps insertion order; AbstractMap builds its reads, size and
 * iteration on the backing LinkedHashMap's entry set.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named values kept in the order they were set.
 */
public class DataMap extends AbstractMap<String, Object> implements Cloneable {

    public LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * This is how values are added or replaced, since AbstractMap's put is not overridden and
     * throws UnsupportedOperationException; it returns this so calls chain.
     */
    public DataMap set(final String name, final Object value) {
        this.values.put(name, value);
        return this;
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return this.values.entrySet();
    }

    @Override
    public DataMap clone() {
        try {
            final DataMap result = (DataMap) super.clone();
            // The copy gets its own LinkedHashMap, so later set calls on either map leave the
            // other alone; the value objects themselves are shared.
            result.values = new LinkedHashMap<String, Object>(this.values);
            return result;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
