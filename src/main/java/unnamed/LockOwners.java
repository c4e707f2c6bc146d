/*
 * Creates kotlinx coroutine mutexes and holds two marker symbols for lock owner states.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexImpl;

public final class LockOwners {
  public static final Symbol NO_OWNER = new Symbol("NO_OWNER");

  public static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

  /**
   * The flag is passed to MutexImpl as its initial locked state.
   */
  public static final Mutex createLock(boolean isFastContentChange) {
    return new MutexImpl(isFastContentChange);
  }

  /**
   * Kotlin default-argument bridge: when bit 0 of defaultsMask is set, the flag was omitted and
   * becomes false.
   */
  public static Mutex createLock$default(boolean isFastContentChange, int defaultsMask, Object marker) {
    if ((defaultsMask & 1) != 0) {
      isFastContentChange = false;
    }

    return createLock(isFastContentChange);
  }

  public static final Symbol getNoOwner() {
    return NO_OWNER;
  }
}
