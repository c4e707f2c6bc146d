/*
 * Exposes the fields of one object as a live String-to-Object map, reading and writing through the
 * FieldInfo objects that ClassInfo supplies for its runtime class. A field counts as present only
 * while it holds a non-null value. Size, isEmpty and iteration skip null fields, containsKey tests
 * get for null, and removal or clear writes null back. Nothing is cached: every view call reads
 * the target's current field values.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ReflectiveMap extends AbstractMap<String, Object> {
    /**
     * Built for the target's class with the constructor's ignoreCase flag; its fieldNames order
     * drives iteration.
     */
    public final ClassInfo classInfo;
    public final Object target;

    /**
     * Entry whose value is captured when the iterator creates it; setValue writes through to the
     * target field and also updates that captured value.
     */
    public final class FieldEntry implements Map.Entry<String, Object> {
        public final FieldInfo field;
        public Object value;

        public FieldEntry(FieldInfo fi, Object value) {
            this.field = fi;
            this.value = Checks2.checkNotNull(value);
        }

        /**
         * With a case-insensitive class info, a field named "userName" yields the key "username".
         */
        public String getKey() {
            String name = this.field.getName();
            return ReflectiveMap.this.classInfo.isCaseInsensitive() ? name.toLowerCase() : name;
        }

        public Object getValue() {
            return this.value;
        }

        public Object setValue(Object newValue) {
            Object oldValue = this.value;
            this.value = Checks2.checkNotNull(newValue);
            this.field.setValue(ReflectiveMap.this.target, newValue);
            return oldValue;
        }

        /**
         * Equal to any Map.Entry with an equal key and value, so entries compare equal to those of
         * ordinary maps.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) o;
            if (getKey().equals(entry.getKey()) && getValue().equals(entry.getValue())) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            // The key hash XOR the value hash is the Map.Entry contract form, which keeps hashCode
            // consistent with equals across map types.
            return getKey().hashCode() ^ getValue().hashCode();
        }
    }

    public final class FieldEntrySet extends AbstractSet<Map.Entry<String, Object>> {
        public FieldIterator iterator() {
            return new FieldIterator();
        }

        /**
         * Writes null to every field, including fields already null, so the map reads as empty
         * afterwards.
         */
        public void clear() {
            Iterator it = ReflectiveMap.this.classInfo.fieldNames.iterator();
            while (it.hasNext()) {
                ReflectiveMap.this.classInfo.getField((String) it.next()).setValue(ReflectiveMap.this.target, null);
            }
        }

        public boolean isEmpty() {
            Iterator it = ReflectiveMap.this.classInfo.fieldNames.iterator();
            while (it.hasNext()) {
                if (ReflectiveMap.this.classInfo.getField((String) it.next()).getValue(ReflectiveMap.this.target) != null) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Counts only non-null fields; with three fields of which one is null, size is 2.
         */
        public int size() {
            int result = 0;
            Iterator it = ReflectiveMap.this.classInfo.fieldNames.iterator();
            while (it.hasNext()) {
                if (ReflectiveMap.this.classInfo.getField((String) it.next()).getValue(ReflectiveMap.this.target) != null) {
                    result++;
                }
            }
            return result;
        }
    }

    /**
     * Walks classInfo.fieldNames in order, skipping null fields. started records that the next
     * non-null field has already been looked up, so repeated hasNext calls do not advance; next
     * resets it.
     */
    public final class FieldIterator implements Iterator<Map.Entry<String, Object>> {
        public FieldInfo lastField;
        public FieldInfo nextField;
        public Object nextValue;
        public boolean removed;
        public boolean started;
        public int index = -1;

        public boolean hasNext() {
            if (!this.started) {
                this.started = true;
                this.nextValue = null;
                // index starts at -1, so the first pass reads field 0. Once index passes the end,
                // nextValue stays null and started stays true, so every later hasNext returns
                // false.
                while (this.nextValue == null) {
                    this.index++;
                    if (this.index >= ReflectiveMap.this.classInfo.fieldNames.size()) {
                        break;
                    }
                    this.nextField = ReflectiveMap.this.classInfo.getField(ReflectiveMap.this.classInfo.fieldNames.get(this.index));
                    this.nextValue = this.nextField.getValue(ReflectiveMap.this.target);
                }
            }
            if (this.nextValue != null) {
                return true;
            }
            return false;
        }

        public Map.Entry<String, Object> next() {
            if (hasNext()) {
                this.lastField = this.nextField;
                Map.Entry<String, Object> result = new FieldEntry(this.lastField, this.nextValue);
                this.started = false;
                this.removed = false;
                this.nextField = null;
                this.nextValue = null;
                return result;
            }
            throw new NoSuchElementException();
        }

        /**
         * Allowed once per call to next; removal writes null into the field, which the map treats
         * as absent.
         */
        public void remove() {
            Checks2.checkState(this.lastField != null && !this.removed);
            this.removed = true;
            this.lastField.setValue(ReflectiveMap.this.target, null);
        }
    }

    /**
     * Classes that ClassInfo marks unsupported are rejected through Checks2.checkArgument.
     */
    public ReflectiveMap(Object wrapped, boolean ignoreCase) {
        this.target = wrapped;
        this.classInfo = ClassInfo.of(wrapped.getClass(), ignoreCase);
        Checks2.checkArgument(!this.classInfo.isUnsupported());
    }

    /**
     * Returns the field's previous value, which is null if the field was unset; the value goes
     * through Checks2.checkNotNull before it is written.
     */
    public Object put(String key, Object value) {
        FieldInfo fi = this.classInfo.getField(key);
        Checks2.checkNotNull(fi, "no field of key " + key);
        Object oldValue = fi.getValue(this.target);
        fi.setValue(this.target, Checks2.checkNotNull(value));
        return oldValue;
    }

    public FieldEntrySet entrySet() {
        return new FieldEntrySet();
    }

    /**
     * A field that exists but holds null reports false, matching its absence from iteration.
     */
    public boolean containsKey(Object key) {
        return get(key) != null;
    }

    /**
     * Non-String keys and names with no matching field both give null.
     */
    public Object get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        FieldInfo fi = this.classInfo.getField((String) key);
        if (fi == null) {
            return null;
        }
        return fi.getValue(this.target);
    }
}
