/*
 * Keeps one shared named Node per name in a concurrent map. Each is a MarkerImpl, which holds an
 * optional array of referenced nodes and renders itself with those references nested in brackets.
 * getMarker creates a marker on its first request, and concurrent first requests all receive the
 * one instance that putIfAbsent stored. append replaces the whole reference array with a copy, so
 * readers of the volatile field see either the old array or the new one, never a partly filled
 * one.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MarkerFactory {
    /**
     * A null name makes ConcurrentHashMap.get throw NullPointerException before MarkerImpl's own
     * null check runs.
     */
    public static Node getMarker(String name) {
        Node marker = markers.get(name);
        if (marker == null) {
            Node method = new MarkerImpl(name);
            markers.putIfAbsent(name, method);
            // Reading the map again after putIfAbsent returns the instance that won when another
            // thread inserted first, and this thread's instance is discarded.
            marker = markers.get(name);
        }
        return marker;
    }

    /**
     * Throws IllegalArgumentException with the given message when the value is null.
     */
    public static void checkNotNull(Object ev, String message) {
        if (ev == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertNotNull(Object object, String message) {
        MarkerFactory.checkNotNull(object, message);
    }

    public static final ConcurrentMap<String, Node> markers;

    static {
        markers = new ConcurrentHashMap<String, Node>();
    }

    public static class MarkerImpl implements Node, FormattedText {
        private static final long serialVersionUID = 100L;
        public final String name;
        public volatile Node[] references;

        public MarkerImpl(String object) {
            MarkerFactory.assertNotNull(object, "Marker name cannot be null.");
            this.name = object;
            this.references = null;
        }

        public MarkerImpl() {
            this.name = null;
            this.references = null;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Node append(Node ... nodeArray) {
            // Replaces the references instead of adding to them; null or no arguments clear them.
            if (nodeArray == null || nodeArray.length == 0) {
                this.references = null;
            } else {
                Node[] copy = new Node[nodeArray.length];
                System.arraycopy(nodeArray, 0, copy, 0, nodeArray.length);
                this.references = copy;
            }
            return this;
        }

        @Override
        public Node[] toArray() {
            // Reads the volatile field once, so the null check and the copy see the same array.
            Node[] nodeArray = this.references;
            return nodeArray == null ? null : Arrays.copyOf(nodeArray, nodeArray.length);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || !(object instanceof Node)) {
                return false;
            }
            Node marker = (Node) object;
            // Equality is by name only and is checked against any Node implementation, so
            // references are ignored.
            return this.name.equals(marker.getName());
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        public static void appendReferences(StringBuilder stringBuilder, Node... nodeArray) {
            stringBuilder.append("[ ");
            boolean first = true;
            for (Node marker : nodeArray) {
                if (!first) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(marker.getName());
                // MarkerImpl children are read through the field directly, which skips the copy
                // that toArray makes; other Node types go through toArray.
                Node[] references = marker instanceof MarkerImpl ? ((MarkerImpl) marker).references : marker.toArray();
                if (references != null) {
                    MarkerImpl.appendReferences(stringBuilder, references);
                }
                first = false;
            }
            stringBuilder.append(" ]");
        }

        @Override
        public void formatTo(StringBuilder stringBuilder) {
            // For example, A referencing B and C, with B referencing D, renders as A[ B[ D ], C ].
            stringBuilder.append(this.name);
            Node[] nodeArray = this.references;
            if (nodeArray != null) {
                MarkerImpl.appendReferences(stringBuilder, nodeArray);
            }
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            formatTo(stringBuilder);
            return stringBuilder.toString();
        }
    }
}
