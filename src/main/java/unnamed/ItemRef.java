package unnamed;

/**
 * A reference to an item held by a container.
 */
public interface ItemRef {
}
