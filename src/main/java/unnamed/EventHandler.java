package unnamed;

/**
 * Marks a type that handles events.
 */
public interface EventHandler {
}
