package unnamed;

/**
 * A cache held in memory for the life of its store.
 */
public class InMemoryCache implements Cache {
}
