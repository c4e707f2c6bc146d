package unnamed;

/**
 * Keeps metadata between requests.
 */
public interface Cache {
}
