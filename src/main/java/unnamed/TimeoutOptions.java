/*
 * Option holder whose verbose, cache and retry flags start off and whose timeout starts at 1000;
 * setTimeout returns this so calls can be chained.
 */
package unnamed;

public class TimeoutOptions {

  public boolean verbose = false;

  public boolean cache = false;
  public boolean retry = false;

  public int timeout = 1_000;

  public int getTimeout() {
    return this.timeout;
  }

  public boolean isVerbose() {
    return this.verbose;
  }

  public boolean isRetry() {
    return this.retry;
  }

  public boolean isCache() {
    return this.cache;
  }

  public TimeoutOptions setTimeout(int timeout) {
    this.timeout = timeout;
    return this;
  }

}
