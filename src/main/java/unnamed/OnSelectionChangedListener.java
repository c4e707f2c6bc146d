package unnamed;

/* Receives a result value. */
public abstract class OnSelectionChangedListener<S extends Object> {
  /**
   * This method receives the result.
   *
   * @param result The task execution result.
   */
  public abstract void onResult(S result);

  /**
   * Holds no state; subclasses only supply onResult.
   */
  public OnSelectionChangedListener() {}
}
