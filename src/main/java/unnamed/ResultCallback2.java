package unnamed;

/* Receives a result value. */
public abstract class ResultCallback2<S extends Object> {
  /**
   * This method receives the result.
   *
   * @param result The task execution result.
   */
  public abstract void onResult(S result);

  /**
   * Holds no state; subclasses only supply onResult.
   */
  public ResultCallback2() {}
}
