package unnamed;

import java.io.Closeable;

/**
 * A cursor over results that arrive one by one: {@link #next()} moves to the next result,
 * {@link #get()} reads it.
 */
public interface ItemReader<E> extends Iterable<E>, Closeable
{
    /**
     * @return true when there is a next result, which {@link #get()} then returns
     */
    boolean next() throws AppException;

    E get() throws AppException;

    /**
     * @return true when {@link #get()} has a result to return
     */
    boolean available();

    @Override
    void close();

    /**
     * Closes the cursor because of the given failure.
     */
    void fail( Exception e );
}
