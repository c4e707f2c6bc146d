package unnamed;

/**
 * A stateful container of actions.
 * 
 * @param <S> the state type
 */
public interface Container<S> extends Stateful<S> {
  /**
   * Copy this container.
   * 
   * @return A copy of this container
   */
  Container<S> copy();

  /**
   * Find the action associated with this kind in the container
   * 
   * @param kind the action kind
   * @return The action
   */
  Action resolve(Action.ActionKind kind);
}
