package unnamed;

/**
 * Parameter type that tells Tracer's constructor for subclasses apart from the public one; no
 * instance is made, callers pass null.
 */
public final class TracerAccessMarker {
    private TracerAccessMarker() {
    }
}
