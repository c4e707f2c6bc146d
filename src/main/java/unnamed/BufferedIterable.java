package unnamed;

import java.util.Iterator;

/**
 * An {@link ItemReader} that forwards closing and failing to a sink and iterates through a
 * {@link CursorIterator}.
 */
public abstract class BufferedIterable<E> implements ItemReader<E> {

  /**
   * Each reader has its own sink, and both close and fail go to it.
   */
  public FailableCloseable sink = new ErrorTrackingCloser();

  @Override
  public void close() {
    sink.close();
  }

  /**
   * Fails the reader with the given exception.
   */
  @Override
  public void fail(Exception e) {
    sink.setError(e);
  }

  @Override
  public Iterator<E> iterator() {
    // Every call returns a new cursor over this reader.
    return new CursorIterator<>(this);
  }
}
