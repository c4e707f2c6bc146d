package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class CloseHelper {
  /**
   * Closes a {@linkplain Closeable} and adds an exception
   * as a suppressed throwable.
   *
   * @param closeable This may be null
   * @param ex This may be null
   * @throws IOException
   */
  public static final void closeWithSuppressed(
    final Closeable closeable,
    final Throwable ex)
      throws IOException {
    if (closeable != null) {
      if (ex == null) {
        // With no pending exception, a close failure reaches the caller.
        closeable.close();
      } else {
        // When ex is given, a close failure is attached to ex as suppressed instead of thrown, so
        // ex stays primary.
        try {
          closeable.close();
        } catch (final Throwable ex2) {
          ex.addSuppressed(ex2);
        }
      }
    }

  }
}
