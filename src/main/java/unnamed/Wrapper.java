package unnamed;

import java.util.Objects;

/**
 * A value held for comparison and copying: arrays become {@link ObjectArray}s of wrapped
 * elements, anything else a {@link Value}.
 */
public abstract class Wrapper implements Cloneable {

    public static Wrapper wrap(Object value) {
        if (value instanceof Wrapper) {
            return (Wrapper) value;
        }
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            ObjectArray array = new ObjectArray(values.length);
            for (int i = 0; i < values.length; i++) {
                array.setElement(i, values[i]);
            }
            return array;
        }
        return new Value(value);
    }

    @Override
    public Wrapper clone() {
        try {
            return (Wrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A single value; equal to another holding an equal value.
     */
    public static final class Value extends Wrapper {

        public final Object value;

        public Value(Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value && Objects.equals(value, ((Value) o).value);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(value);
        }
    }
}
