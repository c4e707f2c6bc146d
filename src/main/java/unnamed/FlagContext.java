package unnamed;

/**
 * Marks the constructor of the flag constants that their outer class calls.
 */
public final class FlagContext {
}
