/*
 * Builds a new exception of the same kind as a given value, bound to a parent TypedItem and a
 * name. Only TypedItemException and TypedItemValueException are accepted; any other value makes
 * wrap throw UnsupportedValueException. The result is cast back to the caller's type parameter,
 * and only the parent item and name are passed on, never the value.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NodeFactory {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        /**
         * The marker is ignored; this delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static bridge that forwards to wrap on the given companion.
         */
        public static final Object access$wrap(Companion companion, TypedItem typedItem, String str, Object obj) throws UnsupportedValueException {
            return companion.wrap(typedItem, str, obj);
        }

        /**
         * Creates a new exception of the same type as {@code value} for the given item and name.
         */
        public final <T> T wrap(TypedItem parentItem, String name, T value) throws UnsupportedValueException {
            Exception node;
            if (value instanceof TypedItemException) {
                node = new TypedItemException(parentItem, name);
            } else {
                if (!(value instanceof TypedItemValueException)) {
                    throw new UnsupportedValueException();
                }
                node = new TypedItemValueException(parentItem, name);
            }
            return (T) node;
        }

        public Companion() {
        }
    }

}
