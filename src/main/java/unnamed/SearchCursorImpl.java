/*
 * Walks the responses delivered through a ResponseFuture and waits up to timeout in timeoutUnit
 * for each one. next() loads the next response into result, stops when the future is cancelled,
 * and treats an Encodable response as the end marker, which it keeps in terminal. get() and
 * available() read that result. close() and fail() share one path: it cancels a still-running
 * future and then closes or fails the inherited buffered iterable.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class SearchCursorImpl extends BufferedIterable<Response>
  implements ResultCursor {

  public static final Logger4 LOG =
    LoggerFactory2.getLogger(LogCategory.CURSOR_LOG.getName());

  /**
   * Read once when the class loads, so later changes to the log level do not switch these info
   * messages on or off.
   */
  public static final boolean DEBUG = LOG.isInfoEnabled();

  public ResponseFuture future;


  public Response result;


  public boolean done;


  public Encodable terminal;

  public long timeout;


  public TimeUnit timeoutUnit;


  public SearchCursorImpl(ResponseFuture future, long timeout,

                          TimeUnit timeoutUnit) {


    super();


    if (DEBUG) {

      LOG.info("Creating SearchCursorImpl {}", this);

    }


    this.future = future;


    this.timeout = timeout;


    this.timeoutUnit = timeoutUnit;

  }


  @Override
  public boolean next() {

    if (done) {

      return false;

    }


    try {


      if (future.isCancelled()) {

        result = null;

        done = true;

        return false;

      }


      result = future.get(timeout, timeoutUnit);

    } catch (Exception e) {

      AppException exception = new AppException("The response queue has " +

        "been emptied, no response was " +

        "found.", e);


      if (!future.isCancelled()) {

        future.cancel(true);

      }


      fail(exception);


      throw sneakyThrow(exception);

    }


    if (result == null) {

      // A timeout occurred for the get request

      future.cancel(true);


      throw sneakyThrow(new AppException("TimeOut occurred"));

    }


    // An Encodable response ends the iteration. It is kept in terminal and result is cleared, so
    // available() turns false and get() throws.
    done = (result instanceof Encodable);


    if (done) {

      terminal = (Encodable) result;

      result = null;

    }


    return !done;

  }


  @Override
  public Response get() {

    if (!available()) {

      throw sneakyThrow(new CursorPositionException());

    }


    return this.result;

  }


  @Override
  public boolean available() {

    return (this.result != null);

  }


  @Override
  public void close() {

    if (DEBUG) {

      LOG.info("Closing SearchCursorImpl {}", this);

    }


    fail(null);

  }


  @Override
  public void fail(Exception cause) {

    if (DEBUG) {

      LOG.info("Closing SearchCursorImpl {}", this);

    }


    // Once the cursor is done, the future is left alone and the iterable is only closed, even when
    // a cause is given.
    if (done) {

      super.close();


      return;

    }


    if (!future.isCancelled()) {

      future.cancel(true);

    }


    if (cause != null) {

      super.fail(cause);

    } else {

      super.close();

    }

  }


  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {

    throw (T) thrown;

  }

}
