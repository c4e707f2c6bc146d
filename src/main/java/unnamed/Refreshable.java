package unnamed;

/**
 * Something that can be reloaded from its source.
 */
public interface Refreshable {
}
