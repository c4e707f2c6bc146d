package unnamed;

/**
 * Marks the constructor of a nested class that its outer class calls.
 */
public final class AccessMarker {
}
