package unnamed;

/**
 * Holds an action with a trivial implementation.
 */
public final class EmptyActions {
    /**
     * Does nothing.
     */
    public static void doNothing() {}
}
