package unnamed;

/**
 * Keeps track of the listeners waiting on remote calls, so they can be told when the connection goes.
 */
public interface ListenerRegistry {
}
