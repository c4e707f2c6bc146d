package unnamed;

/**
 * An action a Container holds, found there by its kind.
 */
public interface Action {

    /**
     * The kind an action is looked up by.
     */
    interface ActionKind {
    }
}
