/*
 * Wraps one reflected field so that it can be read and written on any instance, with reflection's
 * checked exception turned into an unchecked one.
 */
package unnamed;

import java.lang.reflect.Field;

/**
 * Reads and writes one field of an object.
 */
public final class FieldInfo {

    public final Field field;

    public FieldInfo(final Field field) {
        this.field = field;
        // Access checks are turned off once here, so private fields can be read and written later
        // without repeating it.
        field.setAccessible(true);
    }

    public String getName() {
        return this.field.getName();
    }

    public Object getValue(final Object obj) {
        try {
            return this.field.get(obj);
        } catch (IllegalAccessException e) {
            // The checked IllegalAccessException is rethrown as IllegalArgumentException, so
            // callers need no checked handling.
            throw new IllegalArgumentException(e);
        }
    }

    public void setValue(final Object obj, final Object value) {
        try {
            this.field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
