package unnamed;

/**
 * Something a component depends on.
 */
public interface Dependency {
}
