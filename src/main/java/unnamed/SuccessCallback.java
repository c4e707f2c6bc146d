/*
 * Receives the typed result of an operation that completed successfully.
 */
package unnamed;

public interface SuccessCallback<TResult>
{
  public abstract void onSuccess(TResult result);
}
