package unnamed;

/**
 * Named values.
 */
public interface Store {
}
