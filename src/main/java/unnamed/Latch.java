package unnamed;

/**
 * Flag that can be marked as done.
 */
public class Latch {

  public static final Logger4 logger = LoggerFactory2.getLogger(Latch.class);

  public boolean done;

  public Latch() {
    done = false;
  }

  /**
   * Synchronized, so the write is visible to threads that later lock this latch.
   */
  synchronized public final void markDone() {
    done = true;
  }
}
