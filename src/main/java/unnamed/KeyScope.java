package unnamed;

/**
 * Whose keys a key-store row holds.
 */
public enum KeyScope {
    EMAIL
}
