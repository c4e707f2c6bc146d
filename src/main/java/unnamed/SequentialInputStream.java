package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Concatenates the streams of the sources handed out by a {@link DocumentSource} into a single
 * input stream.
 */
public class SequentialInputStream extends InputStream {
  public final DocumentSource sourceSupplier;
  public InputStream currentStream;
  /**
   * Guards only the first fetch. It is cleared once the first source opens and is never set again.
   * After the last source ends, later reads return -1 without calling the supplier.
   */
  public boolean hasMoreSources = true;

  public SequentialInputStream(final DocumentSource sourceSupplier) {
    this.sourceSupplier = sourceSupplier;
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    if (currentStream == null) {
      if (!hasMoreSources) {
        return -1;
      }
      // A null here leaves hasMoreSources true, so the supplier is asked again on the next read.
      final ContentStreamSource source = (ContentStreamSource) sourceSupplier.readObject();
      if (source == null) {
        return -1;
      }
      hasMoreSources = false;
      currentStream = source.openStream();
    }
    int readCount = 0;
    // Fills all len bytes, crossing into later sources as each one ends. With len 0, one
    // zero-length read is made and 0 is returned.
    do {
      int readOrSkipCount = currentStream.read(b, off + readCount, len - readCount);
      if (readOrSkipCount < 0) {
        // End of this stream, try to move on to the next.
        currentStream.close();
        final ContentStreamSource source = (ContentStreamSource) sourceSupplier.readObject();
        if (source == null) {
          // No sources left; return what we have if anything.
          currentStream = null;
          if (readCount < 1) {
            return -1;
          } else {
            return readCount;
          }
        }
        currentStream = source.openStream();
        readOrSkipCount = 0; // since it says -1 we know we haven't actually read anything
      }
      readCount += readOrSkipCount;
    } while (readCount != len);
    return readCount;
  }

  @Override
  public int read() throws IOException {
    if (currentStream == null) {
      if (!hasMoreSources) {
        return -1;
      }
      final ContentStreamSource source = (ContentStreamSource) sourceSupplier.readObject();
      if (source == null) {
        return -1;
      }
      hasMoreSources = false;
      currentStream = source.openStream();
    }
    // Sources that end at once are skipped until a byte arrives or the supplier returns null.
    do {
      final int val = currentStream.read();
      if (val >= 0) {
        return val;
      }
      // End of this stream, try to move on to the next.
      currentStream.close();
      final ContentStreamSource source = (ContentStreamSource) sourceSupplier.readObject();
      if (source == null) {
        // No sources left; return -1.
        currentStream = null;
        return -1;
      }
      currentStream = source.openStream();
    } while (true);
  }

  @Override
  public void close() throws IOException {
    if (currentStream != null) {
      currentStream.close();
      currentStream = null;
    }
  }
}
