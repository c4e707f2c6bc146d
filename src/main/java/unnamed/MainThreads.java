/*
 * Reports whether the calling thread is running the main looper.
 */
package unnamed;

import android.os.Looper;

public final class MainThreads {
  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }
}
