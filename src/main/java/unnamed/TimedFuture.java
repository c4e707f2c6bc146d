/*
 * Declares a cancellable task whose Outcome a caller waits for, but only up to a timeout.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface TimedFuture extends Cancellable {
  Outcome get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException;
}
