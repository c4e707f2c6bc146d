package unnamed;

/**
 * The name of an item in a container.
 */
public interface ItemName {
}
