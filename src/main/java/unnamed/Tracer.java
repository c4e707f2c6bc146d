/*
 * Holds a name and matching lists of timestamps and messages, with NullTracer as a shared no-op
 * instance returned by getNull.
 */
package unnamed;

import java.util.ArrayList;

public class Tracer {
    public final ArrayList<Long> timestamps = CollectionUtils.newArrayList();
    public final ArrayList<String> messages = CollectionUtils.newArrayList();
    public final String name;

    public Tracer(String name, TracerAccessMarker marker) {
        this(name);
    }

    public static Tracer getNull() {
        return NullTracer.INSTANCE;
    }

    public Tracer(String name) {
        this.name = name;
        // The constructor calls log with an empty message, so a subclass's override runs during
        // construction.
        this.log("");
    }

    public void log(String message) {
        throw null;
    }

    public void logWithIndex(String message, int i) {
        throw null;
    }

    public static class NullTracer extends Tracer {
        /**
         * Single shared instance; its log methods do nothing.
         */
        public static final NullTracer INSTANCE = new NullTracer();

        public NullTracer() {
            super((String)null, (TracerAccessMarker)null);
        }

        @Override
        public void log(String message) {
        }

        @Override
        public void logWithIndex(String message, int i) {
        }
    }
}
